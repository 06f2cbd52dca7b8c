/*
 * Uses the library end to end. It starts an MPServer on port 5000, sends an FwMPTestMsg through an
 * HttpConnectionService built by Robolectric, and prints the text of the response. It then keeps a
 * Note in SQLite through an FwDBAdapter and FwDAO and prints it as read back. The answer is
 * delivered on the main looper, so the loop idles it until the handler fills answer or about five
 * seconds pass.
 */
package com.welvanex;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.welvanex.Commons.FwApp;
import com.welvanex.DBAdapter.Constants;
import com.welvanex.DBAdapter.FwDAO;
import com.welvanex.DBAdapter.FwDBAdapter;
import com.welvanex.MPMsg.FwMPMsgTransaction;
import com.welvanex.MPMsg.FwMPTestMsg;
import com.welvanex.ServerInterface.HttpConnectionService;
import com.welvanex.ServerInterface.SeverMsgHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.MPServer;

/**
 * The framework library in use, with FwApp as the application: a test message to the MP server
 * (its stand-in on this machine) and its answer, then a bean kept with FwDAO in SQLite and read
 * back. Not a test: run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FwApp.class)
public class LibraryExample {

    /**
     * insert and retrieve create Note instances and fill its public fields, rowid included.
     */
    public static class Note {
        public Long rowid;
        public String text;

        public Note() {
        }
    }

    @Test
    public void run() throws Exception {
        MPServer server = new MPServer(5000);
        server.start();
        FwApp app = (FwApp) RuntimeEnvironment.getApplication();
        // The service must be on the app before send, which is given it as its first argument.
        app.httpConnectionService = Robolectric.buildService(HttpConnectionService.class).create().get();

        // A one-element array lets the anonymous handler store the answer.
        final String[] answer = new String[1];
        SeverMsgHandler handler = new SeverMsgHandler() {
            @Override
            public void handleTransaction(FwMPMsgTransaction tr) {
                answer[0] = ((FwMPTestMsg.FwMPTestMsgRsp) tr.response).anything;
            }
        };
        handler.setContext(app);
        FwMPTestMsg msg = new FwMPTestMsg();
        // The transaction is registered with the app, and request and handler are set, before send
        // is called.
        app.insertMsgTransaction(msg);
        msg.request = msg.new FwMPTestMsgReq("hello, MP server");
        msg.handler = handler;
        msg.send(app.httpConnectionService, com.welvanex.MPMsg.Constants.FwMPTestMsgReqMsgID);
        // Up to 500 rounds of 10 ms. If no answer arrives, the line printed reads null.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("MP server answered: " + answer[0]);
        server.stop();

        // The note table is created from Note's fields when the database is first opened.
        app.dbAdapter = new FwDBAdapter(app, "example.db", null, 1) {
            @Override
            protected void postOnCreate(SQLiteDatabase db) {
                db.execSQL(Constants.kSqlCmd_CreateTable + "note" + FwDAO.columnDefinitionForTableCreation(Note.class));
            }
        };
        FwDAO dao = new FwDAO(app.dbAdapter) {
            {
                // An instance initializer sets tableName, because FwDAO is used here without a
                // named subclass.
                tableName = "note";
            }
        };
        Note kept = (Note) dao.insert(Note.class, "text", "kept in SQLite");
        Note back = (Note) dao.retrieve(Note.class, new String[]{"rowid", "text"}, "rowid", kept.rowid);
        System.out.println("FwDAO read back row " + back.rowid + ": " + back.text);
    }
}
