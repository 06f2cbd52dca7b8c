/*
 * ArrayAdapter over a caller's list that builds each row from a layout and view ids set through
 * setLayoutItems and the set-id methods, with an optional image button, an accessory image or a
 * checkbox (these two exclude each other), and a date view. getView inflates or reuses a row,
 * keeps the views it finds in a ViewHolder stored as the row's tag, records the row position in
 * the holder, and then calls getViewExtra and fillTheView, which subclasses override to bind data.
 * Click and check listeners read the holder from the touched view's tag, fetch the item at
 * holder.index from itemList, and pass it to an overridable hook. The layout id must be set before
 * rows are drawn, since it starts at 0.
 */
package com.welvanex.Commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvanex.Log.FwLog;

import java.util.List;

public class FwListAdapter extends  ArrayAdapter<Object>  {

	private final String TAG = FwListAdapter.class.getSimpleName();

	protected  Context context = null;
	/**
	 * The same list the adapter was built on; the listeners index into it, so positions must match
	 * the adapter's rows.
	 */
	protected List<Object> itemList = null;
	protected Object  item = null;
		
	protected  int layoutId;
	
	protected boolean hasImageButton = false;
	protected int tvImageButtonId;
	
	boolean hasAccessary = false;
	protected int tvAccessaryId;

	protected  int checkBoxId;
	protected  int dateViewId;
	
	protected  boolean hasCheckBox = false;

	protected  boolean  hasDate = false;

	protected int tvImageId;
	protected int tvTitleId;
	protected int tvDetailedId;
	
	public static int kFwListTvImageSize = 74;	
	
    public FwListAdapter(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
    	this.itemList = objects;
    	FwLog.i(TAG, "create FwListAdater & itmes="+objects.size());
	}

	 /**
	  * tvImage may be 0 to mean no image view; getView then skips the image lookup unless an image
	  * button is set.
	  */
	 public void setLayoutItems(int layoutId, int tvImage, int tvTitle, int tvDetail) {
		 this.layoutId = layoutId;
		 this.tvImageId = tvImage;
		 this.tvTitleId = tvTitle;
		 this.tvDetailedId = tvDetail;
	 }
    
    public void setImageButtonId(int btnId) {
    	hasImageButton = true;
    	tvImageButtonId = btnId;
    }

    /**
     * Turns the checkbox off; whichever of this and setCheckBoxId is called last decides which
     * control rows get.
     */
    public void setAcessaryId(int accId) {
    	hasAccessary = true;
    	hasCheckBox = false;
    	tvAccessaryId = accId;
    }
    
    public void setCheckBoxId(int checkboxId) {
    	hasCheckBox = true;
    	hasAccessary = false;
    	checkBoxId = checkboxId;
    }

    public void setDateId(int dateId) {
    	hasDate = true;
    	dateViewId = dateId;
    }

    /**
     * Does nothing here; subclasses set text and images and may set holder.backgroundDrawable for
     * getView to apply.
     */
    public void fillTheView(ViewHolder holder, Object item) {}
    

    /**
     * Caches one row's views and state; it is stored as the row's tag and reused when the row is
     * recycled.
     */
    public static class ViewHolder {
        public ImageButton tvImageButton;
        public ImageView accessaryView;
        public CheckBox checkBox;
        public TextView tvDate;
        public ImageView tvImage;
        public TextView tvTitle;
        public TextView tvDetailedTitle;
        public TextView countView;        
        public Bitmap bitmapImage;
        /**
         * These two are reset only when a holder is created, so on a reused row they still hold
         * the previous item's values until fillTheView changes them.
         */
        public int imageResourceId;
        public int  index;
        
        public Drawable backgroundDrawable = null;
    }
    
    @Override
    public View getView(final int rowIndex, View convertView, ViewGroup parent) {
        View row = convertView;

        if (context == null) {
        	FwLog.i(TAG, "null context!");
        }
        ViewHolder holder;
 
            // A new row is inflated with no parent; a recycled row brings its holder back from its
            // tag.
            if (row == null) { 
                LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                row = inflater.inflate(layoutId, null);

	        	holder = new ViewHolder();
	        	holder.bitmapImage = null;
	        	holder.imageResourceId = 0;
            }else {
            	holder = (ViewHolder)row.getTag();
            }

            // A recycled row that has no holder tag gets a fresh one.
            if(holder == null) {
	        	holder = new ViewHolder();
	        	holder.bitmapImage = null;
	        	holder.imageResourceId = 0;
            }
   
	        // The image button takes priority over the image view; with neither configured, the
	        // holder's image fields are left as they were.
	        if (hasImageButton) {
	        	holder.tvImageButton = (ImageButton)row.findViewById(tvImageButtonId);
	        	holder.tvImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	        			
	            holder.tvImage = null;
	        }else if (tvImageId != 0){
	        	holder.tvImage = (ImageView)row.findViewById(tvImageId);
	            holder.tvImageButton = null;
	        	holder.tvImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        }
	        
	        holder.tvTitle = (TextView) row.findViewById(tvTitleId);
	        holder.tvDetailedTitle = (TextView) row.findViewById(tvDetailedId);
	        if (hasCheckBox) {
	            holder.checkBox = (CheckBox) row.findViewById(checkBoxId);
	            holder.checkBox.setTag(holder);
	            // Because this listener is attached before fillTheView runs, setting the checkbox
	            // state there also calls checkChanged.
	            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
	                	// The holder's index was updated on the latest bind, so a recycled
	                	// checkbox resolves to its current item.
	                	ViewHolder holderTmp = (ViewHolder)checkButton.getTag();
	                	Object objectTmp = itemList.get(holderTmp.index);	                	
	                	checkChanged(checkButton,objectTmp, isChecked);
					}
	            });                
	        }else if (hasAccessary) {
	        	holder.accessaryView = (ImageView)row.findViewById(tvAccessaryId);
	        	holder.accessaryView.setTag(holder);
	        	holder.accessaryView.setOnClickListener(onAccessaryViewClickListner);
	        	holder.accessaryView.setClickable(true);
	        }
	        
	        if (hasImageButton && holder.tvImageButton != null) {
	        	ImageButton imgButton = holder.tvImageButton;	        	
	        	imgButton.setTag(holder);
	        	imgButton.setOnClickListener(onClickListner);
	        }
	        
	        if (hasDate) {
	        	holder.tvDate = (TextView) row.findViewById(dateViewId);
	        }

            row.setTag(holder);
            // Updating the index on every bind is what lets the shared listeners find the right
            // item; for a row drawn at position 3, clicks look up itemList.get(3).
            holder.index = rowIndex;         
            
            getViewExtra(rowIndex, row, holder);
 
            fillTheView(holder, itemList.get(rowIndex));

            // holder.backgroundDrawable stays on a reused holder unless fillTheView changes it;
            // when it is null the background is cleared so a recycled row does not keep an earlier
            // look.
            if (holder.backgroundDrawable != null) {
                row.setBackgroundDrawable(holder.backgroundDrawable);
            }else {
                row.setBackgroundDrawable(null);
            }
            // One listener object serves all rows; it finds each row's item through the tag set
            // above.
            row.setOnClickListener(onRowClickListenr);

        return row;
    }
	protected void getViewExtra(final int rowIndex, View view, ViewHolder holder) {}

	@Override
	public void remove(Object object) {
		super.remove(object);
	}
	
	/**
	 * These hooks do nothing here; subclasses override them to react to clicks and check changes.
	 */
	public  void  rowItemClicked(View view, Object selectObject) {}
	public  void  imageButtonClicked(View view, Object selectObject) {}
	
	public  void  accessaryViewClicked(View view, Object selectObject) {}
	public  void  checkChanged (CompoundButton checkButton, Object selectObject, boolean  checkOnOff) {}
	
	public View.OnClickListener onRowClickListenr = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
        	ViewHolder holder = (ViewHolder)view.getTag();
        	Object object = itemList.get(holder.index);
        	rowItemClicked(view, object);
		}
	};
	
	public View.OnClickListener onClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
        	ViewHolder holder = (ViewHolder)v.getTag();
        	Object object = itemList.get(holder.index);
        	imageButtonClicked(v,object);
		}
	};

	public View.OnClickListener onAccessaryViewClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
        	ViewHolder holder = (ViewHolder)v.getTag();
        	Object object = itemList.get(holder.index);
        	accessaryViewClicked(v,object);
		}
	};

}
