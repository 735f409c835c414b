/*
 * Holds three int constants, each assigned once in the static block when the class initializes and
 * read from the fields at run time.
 */
package acquiring.resources;

public final class AttrIds {

    public static final int  acqScreenViewType;
    public static final int  colorAccent;
    public static final int  selectableItemBackground;

    static {
        acqScreenViewType = 2130968593;
        colorAccent = 2130968699;
        selectableItemBackground = 2130968923;
    }
}
