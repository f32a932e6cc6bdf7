import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved state of the game. The sound setting has a record store of its own. The game goes to
 * one record store of four slots, record slot + 1 for slot 0 (the current game) and slots 1 to 3
 * (the player's saves); an empty record is an unused slot. While the game runs its state lives in
 * the static fields below. No method throws: a failed store operation leaves the fields as they
 * were.
 */
public class SaveManager {
    static final String SOUND_STORE = "SndSave.dat";
    static final String GAME_STORE = "GameSave.dat";
    static final int SLOT_COUNT = 4;

    public static int soundSetting;

    public static String playerName;
    /** Year, month (1 to 13) and first day of the month's plan; all zero before anything is loaded. */
    public static int[] date = new int[3];
    public static int savedMoney;
    /** Stats in STAT_NAMES order, then morality (10) and pride (11). */
    public static short[] savedStats = new short[12];
    /** Count per item id; id 9 is the everyday outfit. */
    public static int[] itemCounts = new int[14];
    public static int ownedItemCount;
    public static int equippedItem;
    /** Favour of the four friends, in PERSON_NAMES order. */
    public static int[] favor = new int[4];
    /** Lessons taken per course. */
    public static int[] lessonsTaken = new int[4];
    /** Shifts worked per job. */
    public static int[] shiftsWorked = new int[4];
    public static int[] visitCounts = new int[4];
    /** Per course, whether the mastery talk at 300 has been shown. */
    public static boolean[] masteryTalkShown = new boolean[4];
    /** The events at 400 of stats 0, 2 and 1. */
    public static boolean[] statEventShown = new boolean[3];
    /** Health band; 4 means rest is forced. */
    public static int condition;

    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * First start: sound is on.
     */
    public static void createSoundSave() {
        soundSetting = 1;
        saveSettings();
    }

    public static void saveSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SOUND_STORE, true);
            byte[] data = {(byte) soundSetting};
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    /**
     * Reads the stored sound setting into soundSetting.
     */
    public static void loadSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(SOUND_STORE, false);
            soundSetting = store.getRecord(1)[0];
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    /**
     * A new game for playerName, which is kept, written to slot 0.
     */
    public static void reset() {
        date = new int[]{2005, 1, 1};
        savedMoney = 100;
        savedStats = new short[]{10, 10, 10, 10, 10, 10, 100, 0, 150, 40, 50, 50};
        itemCounts = new int[14];
        itemCounts[9] = 1;
        ownedItemCount = 1;
        equippedItem = 9;
        favor = new int[4];
        lessonsTaken = new int[4];
        shiftsWorked = new int[4];
        visitCounts = new int[4];
        masteryTalkShown = new boolean[4];
        statEventShown = new boolean[3];
        condition = 0;
        writeSave(0);
    }

    /**
     * Loads slot 0 and refreshes the summary of slots 1 to 3.
     */
    public static void load() {
        loadRecord(0);
        for (int slot = 1; slot < SLOT_COUNT; slot++) {
            SaveData.slotNames[slot - 1] = "";
            try {
                DataInputStream in = open(readSlot(slot));
                String name = in.readUTF();
                int year = in.readInt();
                int month = in.readInt();
                in.readInt();
                summarize(slot, name, in.readInt(), year, month);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the slot into the state fields. False when the slot is empty or cannot be read, and
     * then the fields are unchanged.
     */
    public static boolean loadRecord(int slot) {
        try {
            DataInputStream in = open(readSlot(slot));
            String name = in.readUTF();
            int[] newDate = readInts(in, 3);
            int money = in.readInt();
            short[] stats = new short[12];
            for (int i = 0; i < stats.length; i++) {
                stats[i] = in.readShort();
            }
            int[] items = readInts(in, 14);
            int owned = in.readInt();
            int worn = in.readInt();
            int[] newFavor = readInts(in, 4);
            int[] lessons = readInts(in, 4);
            int[] shifts = readInts(in, 4);
            int[] visits = readInts(in, 4);
            boolean[] mastery = readBooleans(in, 4);
            boolean[] statEvents = readBooleans(in, 3);
            condition = in.readInt();
            playerName = name;
            date = newDate;
            savedMoney = money;
            savedStats = stats;
            itemCounts = items;
            ownedItemCount = owned;
            equippedItem = worn;
            favor = newFavor;
            lessonsTaken = lessons;
            shiftsWorked = shifts;
            visitCounts = visits;
            masteryTalkShown = mastery;
            statEventShown = statEvents;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void writeSave(int slot) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(playerName);
            writeInts(out, date);
            out.writeInt(savedMoney);
            for (int i = 0; i < savedStats.length; i++) {
                out.writeShort(savedStats[i]);
            }
            writeInts(out, itemCounts);
            out.writeInt(ownedItemCount);
            out.writeInt(equippedItem);
            writeInts(out, favor);
            writeInts(out, lessonsTaken);
            writeInts(out, shiftsWorked);
            writeInts(out, visitCounts);
            writeBooleans(out, masteryTalkShown);
            writeBooleans(out, statEventShown);
            out.writeInt(condition);
            byte[] data = bytes.toByteArray();
            store = openGameStore();
            store.setRecord(slot + 1, data, 0, data.length);
            if (slot > 0) {
                summarize(slot, playerName, savedMoney, date[0], date[1]);
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    private static void summarize(int slot, String name, int gold, int year, int month) {
        SaveData.slotNames[slot - 1] = name;
        SaveData.slotGold[slot - 1] = gold;
        SaveData.slotDetails[slot - 1] = year + "年" + month + "月";
    }

    /**
     * The store is created with its four slots empty.
     */
    private static RecordStore openGameStore() throws Exception {
        RecordStore store = RecordStore.openRecordStore(GAME_STORE, true);
        while (store.getNumRecords() < SLOT_COUNT) {
            store.addRecord(null, 0, 0);
        }
        return store;
    }

    private static byte[] readSlot(int slot) throws Exception {
        RecordStore store = null;
        try {
            store = openGameStore();
            return store.getRecord(slot + 1);
        } finally {
            close(store);
        }
    }

    /**
     * An empty slot gives a stream that fails on its first read.
     */
    private static DataInputStream open(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    private static int[] readInts(DataInputStream in, int count) throws Exception {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    private static boolean[] readBooleans(DataInputStream in, int count) throws Exception {
        boolean[] values = new boolean[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readBoolean();
        }
        return values;
    }

    private static void writeInts(DataOutputStream out, int[] values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void writeBooleans(DataOutputStream out, boolean[] values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            out.writeBoolean(values[i]);
        }
    }
}
