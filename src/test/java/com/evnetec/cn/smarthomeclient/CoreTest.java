/*
 * Checks clsGlobal and the protocol classes without a controller. It covers the Kamus dictionary
 * and language switch, the packet-structure table built by act_main.InitPacketStructure, and
 * clsDataTable's keyed rows, sorting, copying and parceling. It also checks that the request bytes
 * a clsDataManager queues in clsGlobal.lnkSend and a reply parsed by ParsingPacketData meet on the
 * same key. Tests that use the packet table call InitPacketStructure first. Tests that inspect
 * lnkSend or mapSetUnsetKey clear them, since both are statics shared across tests. The helpers
 * field, reply and str read and write the big-endian, length-prefixed layout the assertions depend
 * on.
 */
package com.evnetec.cn.smarthomeclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules clsGlobal's core and the protocol rest on: the dictionary, the packet-structure table,
 *  clsDataTable, and the key that pairs a view request with its reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CoreTest {

    @Test
    public void kamusFollowsTheLanguageSwitchAndKeepsIt() {
        // Only this test starts the app. The language is switched back to en before Deinit so that
        // later tests read English text.
        AppDriver app = new AppDriver().start();
        assertEquals("Do you want to logout ?", clsGlobal.Kamus("Info00037"));

        clsGlobal.SetLanguage("in");
        assertEquals("Anda ingin keluar ?", clsGlobal.Kamus("Info00037"));
        assertEquals("Bahasa", clsGlobal.LanguageName);
        // The switch is saved in preferences, not only held in memory.
        assertEquals("in", RuntimeEnvironment.getApplication().getSharedPreferences("TrusIdSmartHomeClient", 0)
                .getString("DefaultLanguageId", ""));
        // a key the dictionary lacks comes back as it is (callers pass arbitrary map values)
        assertEquals("err00053", clsGlobal.Kamus("err00053"));
        clsGlobal.SetLanguage("en");
        app.activity.Deinit();
    }

    @Test
    public void packetStructureGivesKeyLengthsAndEncryptsTheSecretViews() {
        act_main.InitPacketStructure();
        // View 11 has three key fields and is flagged Encrypted. View 2 is not encrypted, view 8
        // takes no parameters, and view 1 is refreshed on reconnect.
        clsPacketStructure ps11 = clsGlobal.mapPacketbyViewId.get((short) 11);
        assertArrayEquals(new int[]{24, 64, 64}, ps11.ViewKeyLength);
        assertTrue(ps11.Encrypted);
        assertFalse(clsGlobal.mapPacketbyViewId.get((short) 2).Encrypted);
        assertTrue(clsGlobal.mapPacketbyViewId.get((short) 8).NoParemeter);
        assertTrue(clsGlobal.mapPacketbyViewId.get((short) 1).RefreshOnReconnect);
        // View 15 has four loops. The last one's fields are 24, 128 and 64 long, matching the
        // users loop in the first-time test.
        List<int[]> loops = clsGlobal.mapPacketbyViewId.get((short) 15).ViewKeyLoopLength;
        assertEquals(4, loops.size());
        assertArrayEquals(new int[]{24, 128, 64}, loops.get(3));

        // the change-password request goes out marked for encryption, an add-room request does not
        assertEquals(0x30, sentFlag((short) 11, new Object[]{"ADMIN", "old", "new"}));
        // Byte 5 of the sent packet is 0x30 for the encrypted view and 0x20 for the other, so the
        // encryption mark is the 0x10 bit.
        assertEquals(0x20, sentFlag((short) 2, new Object[]{new Object[]{"O", "Hall"}}));
    }

    /**
     * Clears lnkSend, has a new manager for viewId Set the params, and returns byte 5 of the
     * packet it queued as an unsigned value.
     */
    static int sentFlag(short viewId, Object[] params) {
        clsGlobal.lnkSend.clear();
        new clsDataManager(viewId, 0).Set(params);
        return clsGlobal.lnkSend.getLast()[5] & 0xff;
    }

    @Test
    public void dataTableFindsUpdatesAndCopies() {
        // Schema 1 is keyed on PrimaryKey, and each row carries its own nested Device table from
        // schema 998.
        clsDataTable dt = clsGlobal.CreateSpecificDataSchema(1);
        for (int id = 1; id <= 3; id++) {
            clsDataTable.DataRow dr = dt.NewRow();
            dr.SetData("PrimaryKey", id);
            dr.SetData("RoomId", id);
            dr.SetData("RoomName", "Room " + id);
            dr.SetData("Device", clsGlobal.CreateSpecificDataSchema(998));
            dt.AddRows(dr);
        }
        clsDataTable.DataRow dup = dt.NewRow();
        dup.SetData("PrimaryKey", 2);
        // A second row with key 2 is refused.
        assertFalse(dt.AddRows(dup));
        assertNotNull(dt.Find(2));
        // Find accepts the key as a number or as text and returns the same row object.
        assertSame(dt.Find(2), dt.Find("2"));

        clsDataTable.DataRow upd = dt.NewRow();
        upd.SetData("PrimaryKey", 2);
        upd.SetData("RoomName", "Kitchen");
        // The update row carries only PrimaryKey and RoomName, so RoomName changes while RoomId
        // keeps its value.
        dt.UpdateRows(upd, false);
        assertEquals("Kitchen", dt.Find(2).GetData("RoomName"));
        assertEquals(2, dt.Find(2).GetData("RoomId"));

        // Remove(1) removes the row with key 1, not position 1. Had it removed by position, key 2
        // would be gone and Find(1) would not return null.
        dt.Remove(1);
        assertNull(dt.Find(1));
        assertEquals("Room 3", dt.Find(3).GetData("RoomName"));
        clsDataTable.DataRow gone = dt.NewRow();
        gone.SetData("PrimaryKey", 9);
        dt.DeleteRows(gone); // a key the table lacks: nothing to delete
        // Two rows remain, keys 2 and 3.
        assertEquals(2, dt.Count());

        // The copy is deep. Changing a value and adding a column to the nested Device table in the
        // copy leaves the original untouched.
        clsDataTable copy = dt.Copy();
        copy.Find(3).SetData("RoomName", "Garage");
        ((clsDataTable) copy.Find(3).GetData("Device")).AddColumns("Extra");
        assertEquals("Room 3", dt.Find(3).GetData("RoomName"));
        assertFalse(((clsDataTable) dt.Find(3).GetData("Device")).ContainsColumn("Extra"));
        assertEquals(2, copy.Count());

        // emptied, the table forgets its keys too
        copy.RemoveAll();
        assertNull(copy.Find(3));
        // After RemoveAll, key 2 is free again, so dup is accepted.
        assertTrue(copy.AddRows(dup));
    }

    @Test
    public void dataTableSortsRowsThatShareAValueAndTablesWithoutAKey() {
        clsDataTable dt = new clsDataTable(new String[]{"PrimaryKey", "RoomName"});
        dt.SetPrimaryKey("PrimaryKey");
        String[] names = {"Hall", "Attic", "Hall"};
        for (int id = 0; id < names.length; id++) {
            clsDataTable.DataRow dr = dt.NewRow();
            dr.SetData("PrimaryKey", id);
            dr.SetData("RoomName", names[id]);
            dt.AddRows(dr);
        }
        // A column added after rows exist can be filled, and its value stays with its row through
        // the sort.
        dt.AddColumns("Floor");
        dt.Find(2).SetData("Floor", 1);
        // The ascending sort puts Attic (key 1) first, and the two Halls keep their insertion
        // order, 0 then 2.
        dt.Sort("RoomName", "A");
        assertEquals("[1, 0, 2]", column(dt, "PrimaryKey"));
        assertEquals(1, dt.Find(2).GetData("Floor"));

        // This table has no primary key, so its rows are reached only by position.
        clsDataTable log = new clsDataTable(new String[]{"Time"});
        for (int t : new int[]{3, 1, 2}) {
            clsDataTable.DataRow dr = log.NewRow();
            dr.SetData("Time", t);
            log.AddRows(dr);
        }
        // Sorting descending gives 3, 2, 1. Inserting 5 at position 0 gives 5, 3, 2, 1.
        // DeleteRows(1) then removes position 1, the 3, leaving 5, 2, 1.
        log.Sort("Time", "D");
        clsDataTable.DataRow dr = log.NewRow();
        dr.SetData("Time", 5);
        log.InsertAt(dr, 0);
        log.DeleteRows(1);
        assertEquals("[5, 2, 1]", column(log, "Time"));
    }

    /**
     * Lists one column's values in row order as text, for compact asserts.
     */
    static String column(clsDataTable dt, String name) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < dt.Count(); i++) values.add(dt.GetDataRows(i).GetData(name));
        return values.toString();
    }

    @Test
    public void aRowComesBackWholeFromAParcel() {
        clsDataTable.DataRow dr = new clsDataTable(new String[]{"PrimaryKey", "RoomName"}).NewRow();
        dr.SetData("PrimaryKey", 7);
        dr.SetData("RoomName", "Hall");
        android.os.Parcel p = android.os.Parcel.obtain();
        // Writing the row as a Parcelable and reading it back keeps its values, both by index and
        // by column name.
        p.writeParcelable(dr, 0);
        p.setDataPosition(0);
        clsDataTable.DataRow back = p.readParcelable(clsDataTable.DataRow.class.getClassLoader());
        p.recycle();
        assertEquals(7, back.GetData(0));
        assertEquals("Hall", back.GetData("RoomName"));
    }

    @Test
    public void releasingAManagerEndsTheUpdatesItsSetAskedFor() {
        act_main.InitPacketStructure();
        // Cleared so that the empty check below sees only entries from this loop.
        clsGlobal.mapSetUnsetKey.clear();
        // 0: Destroy; then UnsetAll deleting the rows (the default) and keeping them
        for (int type : new int[]{0, 20003, 20004}) {
            clsDataManager dm = new clsDataManager((short) 1, 0);
            // A Set with a key parameter registers in mapSetUnsetKey and queues a packet with 'S'
            // at byte 6.
            dm.Set(new Object[]{"ADMIN"}, new Object[]{7});
            assertEquals('S', clsGlobal.lnkSend.getLast()[6]);
            if (type == 0) {
                dm.Destroy();
            } else {
                dm.setiUnsetAllType(type);
                dm.UnsetAll();
            }
            // Each of the three endings queues a 'U' packet and leaves the map empty.
            assertEquals('U', clsGlobal.lnkSend.getLast()[6]);
            assertTrue(clsGlobal.mapSetUnsetKey.isEmpty());
        }
    }

    @Test
    public void aViewRequestAndItsReplyMeetOnTheSameKey() throws Exception {
        act_main.InitPacketStructure();
        clsGlobal.lnkSend.clear();
        clsDataManager dm2 = new clsDataManager((short) 2, 0);
        dm2.Set(new Object[]{new Object[]{"O", "Kitchen"}});

        // the request: ViewId, MsgCode, ReqId, WindowsId, then the parameters as fixed-length fields (1, 128)
        ByteBuffer req = ByteBuffer.wrap(clsGlobal.lnkSend.getLast());
        // Byte 4 holds 6, the same code passed to the reply parser below. The view id 2 is the
        // short at byte 6.
        assertEquals(6, req.get(4));
        assertEquals(2, req.getShort(6));
        // 129 is the length of the parameters: the 1-character type field at offset 19 plus the
        // 128-character name field at offset 20.
        assertEquals(129, req.getInt(15));
        String type = field(req, 19, 1), name = field(req, 20, 128);
        assertEquals("Kitchen", name);

        // a reply keyed by the fields as the controller reads them is the one this manager waits for
        byte[] reply = reply((short) 2, type + "'_'/" + name);
        // Parses from offset 8 with code 6 for view 2. The result holds the key, the table and the
        // number written after the view id.
        Object[] data = clsGlobal.ParsingPacketData(reply, 8, (byte) 6, (short) 2);
        assertTrue(dm2.mapKeys.containsKey((String) data[0]));
        clsDataTable dt = (clsDataTable) data[1];
        assertEquals(7, dt.Find(7).GetData("RoomId"));
        assertEquals("Y", dt.Find(7).GetData("SuccessFlag"));
        assertEquals(20000, data[2]);

        // the key flattens nested arrays and vectors and cuts fixed-length text at its first NUL
        Vector<Object[]> vec = new Vector<Object[]>();
        vec.add(new Object[]{5, "A\0\0"});
        // The char array is cut at its first NUL, giving BOB. The nested array adds x, and the
        // vector's row adds 5 and A, all joined by the separator.
        assertEquals("BOB'_'/x'_'/5'_'/A", clsGlobal.ConstructKeys(new Object[]{new char[]{'B', 'O', 'B', 0, 0}, new Object[]{'x', vec}}));
        // a cut-off reply is dropped, not half read
        assertNull(clsGlobal.ParsingPacketData(java.util.Arrays.copyOf(reply, reply.length - 3), 8, (byte) 6, (short) 2));
    }

    @Test
    public void firstTimeParamsTakeTheirLengthsFromEachLoop() {
        act_main.InitPacketStructure();
        // view 15: security, password, rooms{type, name, devices{type, name}, permissions{user}}, users{id, name, password}
        Vector<Object[]> devices = new Vector<Object[]>(), perms = new Vector<Object[]>(), rooms = new Vector<Object[]>();
        devices.add(new Object[]{"L", "Lamp"});
        perms.add(new Object[]{"BOB"});
        // Each room is its type, its name, a count, its devices, a count, then its permissions.
        rooms.add(new Object[]{"O", "Hall", 1, devices, 1, perms});
        clsMyVector users = new clsMyVector();
        users.setLoopKeyIndex(3);
        users.add(new Object[]{"BOB", "Bob", "pw"});
        Object[] flat = clsGlobal.CreateObjParam(new Object[]{"L", "secret", 1, rooms, 1, users},
                clsGlobal.mapPacketbyViewId.get((short) 15).ViewKeyLength, (short) 15);

        List<Integer> lengths = new ArrayList<Integer>();
        for (Object o : flat) {
            lengths.add(o instanceof char[] ? ((char[]) o).length : -1);
        }
        assertEquals(java.util.Arrays.asList(1, 64, -1, 1, 128, -1, 1, 128, -1, 24, -1, 24, 128, 64), lengths);
    }

    /**
     * Reads len bytes from offset at as UTF-8 and cuts the text at the first NUL, removing the
     * fixed-length padding.
     */
    static String field(ByteBuffer bb, int at, int len) {
        byte[] b = new byte[len];
        bb.position(at);
        bb.get(b);
        String s = new String(b, StandardCharsets.UTF_8);
        return s.indexOf('\0') >= 0 ? s.substring(0, s.indexOf('\0')) : s;
    }

    /** A view reply as /tmp/protocol.md 1 lays it out: one row PrimaryKey, SuccessFlag, RoomId. */
    static byte[] reply(short viewId, String key) throws Exception {
        // The body is code 6, flag 0x20, the view id, 20000 and 0, then the key, then 3 typed
        // columns (I, S, I), then one row with the values 7, Y and 7.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeByte(6);
        out.writeByte(0x20);
        out.writeShort(viewId);
        out.writeInt(20000);
        out.writeInt(0);
        str(out, key);
        out.writeInt(3);
        str(out, "PrimaryKey");
        out.writeByte('I');
        str(out, "SuccessFlag");
        out.writeByte('S');
        str(out, "RoomId");
        out.writeByte('I');
        out.writeInt(1);
        out.writeInt(7);
        str(out, "Y");
        out.writeInt(7);
        byte[] b = body.toByteArray();
        // The 4-byte length prefix counts only the body, not itself.
        return ByteBuffer.allocate(4 + b.length).putInt(b.length).put(b).array();
    }

    /**
     * Each string is written as a 4-byte byte count followed by its UTF-8 bytes.
     */
    static void str(DataOutputStream out, String s) throws Exception {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }
}
