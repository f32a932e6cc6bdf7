/**
 * Summary of save slots 1 to 3 for the save and load screens, index 0 being slot 1. SaveManager
 * fills it; an empty name marks an unused slot.
 */
public class SaveData {
    public static String[] slotNames = {"", "", ""};
    public static int[] slotGold = new int[3];
    public static String[] slotDetails = {"", "", ""};
}
