/*
 * Stores a plain bean through FwDAO in SQLite, with columns derived from the bean's public fields.
 * The adapter creates the member table in postOnCreate from columnDefinitionForTableCreation, and
 * the DAO subclass names the table. The test then inserts rows, looks them up, updates one, reads
 * it back in full and in part, and deletes it.
 */
package com.welvanex.DBAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.welvanex.Commons.FwApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

// the library under the application class its callers extend
@RunWith(RobolectricTestRunner.class)
@Config(application = FwApp.class)
public class FwDAOTest {

    public static class Member {
        public Long rowid;
        public String name;
        public Integer age;
        public boolean active;
        public Date joined;
        public Long parentrowid;
        @FwOmit
        public String scratch;

        public Member(String name) {
            this.name = name;
        }

        public Member() {
        }
    }

    static class MemberDAO extends FwDAO {
        MemberDAO(FwDBAdapter adp) {
            super(adp);
            // Every query the DAO builds uses tableName, so it is set in the constructor before
            // any call.
            tableName = "member";
        }
    }

    static class Adapter extends FwDBAdapter {
        Adapter() {
            // The arguments are the database name, a null cursor factory and version 1.
            // postOnCreate runs when the database is first created.
            super(RuntimeEnvironment.getApplication(), "members.db", null, 1);
        }

        @Override
        protected void postOnCreate(SQLiteDatabase db) {
            db.execSQL(Constants.kSqlCmd_CreateTable + "member" + FwDAO.columnDefinitionForTableCreation(Member.class));
        }
    }

    @Test
    public void beanIsKeptAndReadBack() {
        // In this expected string the columns follow the fields' declared order, and both rowid
        // and scratch are absent.
        assertEquals("(name TEXT,age INTEGER,active INTEGER,joined INTEGER,parentrowid INTEGER)", FwDAO.columnDefinitionForTableCreation(Member.class));

        MemberDAO dao = new MemberDAO(new Adapter());
        // insert returns a new Member with rowid filled in, while insert0 returns only the row id.
        // inquiry gives the row id for a match and -1 when none matches.
        Member ann = (Member) dao.insert(Member.class, "name", "ann");
        assertTrue(ann.rowid > 0);
        Long bob = dao.insert0(Member.class, "name", "bob");
        assertEquals(bob, dao.inquiry("name", "bob"));
        assertEquals(Long.valueOf(-1), dao.inquiry("name", "carl"));

        ann.age = 41;
        ann.active = true;
        ann.joined = new Date(1234567L);
        ann.parentrowid = bob;
        ann.scratch = "not stored";
        // Every stored field is written, and scratch is skipped.
        assertTrue(dao.updateByRowId(Member.class, ann, ann.rowid));

        String[] columns = {"rowid", "name", "age", "active", "joined", "parentrowid"};
        // retrieve builds a new Member from the listed columns. The Date comes back from its
        // millisecond value and the boolean from its integer.
        Member back = (Member) dao.retrieve(Member.class, columns, "rowid", ann.rowid);
        assertEquals(ann.rowid, back.rowid);
        assertEquals("ann", back.name);
        assertEquals(Integer.valueOf(41), back.age);
        assertTrue(back.active);
        assertEquals(1234567L, back.joined.getTime());
        assertEquals(bob, back.parentrowid);
        assertNull(back.scratch);

        // a column list that leaves a field out still fills the fields after it
        Member part = (Member) dao.retrieve(Member.class, new String[]{"rowid", "joined"}, "rowid", ann.rowid);
        assertNull(part.name);
        assertEquals(1234567L, part.joined.getTime());

        assertTrue(dao.deleteByRowId(ann.rowid));
        // After a delete, retrieve gives null and a second delete of the same row id returns
        // false.
        assertNull(dao.retrieve(Member.class, columns, "rowid", ann.rowid));
        assertFalse(dao.deleteByRowId(ann.rowid));
    }
}
