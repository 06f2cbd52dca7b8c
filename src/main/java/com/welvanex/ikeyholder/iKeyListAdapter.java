/*
 * ArrayAdapter that binds each iKey in a list to a row showing a favicon, title, id and password.
 * Each row view carries its iKey as its tag, and the row's edit button carries the row view. A
 * button click therefore hands the row to the host's onEditRequest, together with the adapter's
 * current edit or delete mode. Tapping a row toggles whether the id and password are shown, and
 * GContext.disp_ikey_onload resets their visibility each time a row is bound.
 */
package com.welvanex.ikeyholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class iKeyListAdapter extends ArrayAdapter {
    private static final String TAG = iKeyListAdapter.class.getSimpleName();

    /**
     * Values of mode; they choose the button icon and are passed to onEditRequest.
     */
    public static int kIKeyListAdapterModeEdit = 0;
    public static int kIKeyListAdapterModeDelete = 1;

    public interface onEditRequestListener {
        void onEditRequest(View v, int mode);
    }

    private int mode;
    private Context mContext;
    /**
     * The same list given to the ArrayAdapter superclass; getView reads entries from it by
     * position.
     */
    private List<iKey> iKeyList;

    private onEditRequestListener mCallback;

    public iKeyListAdapter(@NonNull Context context, int resource, @NonNull List<iKey> objects) {
        super(context, resource, objects);

        mode = kIKeyListAdapterModeEdit;
        mContext = context;
        iKeyList = objects;

        // The context must implement onEditRequestListener, otherwise this cast throws
        // ClassCastException.
        mCallback = (onEditRequestListener) context;
    }

    public void setMode(int m) {  mode = m; }

    public int getMode() {  return mode; }

    public List<iKey> getiKeyList() {return iKeyList; }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycled rows are reused, and every text, listener and visibility below is set again on
        // each bind. When the entry is null, the recycled row is returned with its previous
        // content.
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.layout_ikey_item, parent, false);
            if (v == null)
                return v;
        }

        iKey ikey = iKeyList.get(position);

        if (ikey != null) {
            // The tag lets any handler given this row view, such as the v passed to onEditRequest,
            // get back its iKey.
            v.setTag(ikey);

            ImageView avatarView = v.findViewById(R.id.imageView_favicon);
            TextView textView_title = v.findViewById(R.id.textView_title);
            final TextView textView_id = v.findViewById(R.id.textView_id);
            final TextView textView_passwd = v.findViewById(R.id.textView_passwd);

            textView_title.setText(ikey.getTitle());
            textView_id.setText(ikey.getId());

            textView_passwd.setText(ikey.getPasswd());

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the id view's visibility is checked, and both views are always switched
                    // together, so they stay in step.
                    if (textView_id.getVisibility() == View.VISIBLE) {
                        textView_id.setVisibility(View.INVISIBLE);
                        textView_passwd.setVisibility(View.INVISIBLE);
                    }
                    else {
                        textView_id.setVisibility(View.VISIBLE);
                        textView_passwd.setVisibility(View.VISIBLE);
                    }
                }
            });

            if (GContext.disp_ikey_onload)
            {
                textView_id.setVisibility(View.VISIBLE);
                textView_passwd.setVisibility(View.VISIBLE);
            }
            else
            {
                textView_id.setVisibility(View.INVISIBLE);
                textView_passwd.setVisibility(View.INVISIBLE);
            }

            iKeyICOManager.loadICO(avatarView, ikey.getTitle(), ikey.getFaviconUrl());

            ImageButton editButton = (ImageButton) v.findViewById(R.id.btnEdit);
            // Color 0 is fully transparent, so only the icon shows.
            editButton.setBackgroundColor(0);
            editButton.setTag(v);

            if (mode == kIKeyListAdapterModeEdit)
                editButton.setImageResource(android.R.drawable.ic_menu_edit);
            else
                editButton.setImageResource(android.R.drawable.ic_menu_delete);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mode is read when the button is clicked. A later setMode therefore changes
                    // what is reported before the row is redrawn, while the icon still shows the
                    // mode at bind time.
                    mCallback.onEditRequest((View)v.getTag(), mode);
                }
            });
        }

        return v;
    }

    /**
     * Clears a row's favicon bitmap; a null row is ignored.
     */
    public static void emptyICOView(View v) {
        if (v == null)
            return;
        ImageView avatarView = v.findViewById(R.id.imageView_favicon);
        avatarView.setImageBitmap(null);
    }
}
