/* Stand-in for the business platform (kd.bos), which is not available here. */
package kd.bos.dataentity.resource;

/** Gives back the text it is given: there are no other languages here. */
public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
