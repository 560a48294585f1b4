/*
 * Holds mode and state constants plus seven attribute id arrays.
 */
package res;

public abstract class Styleables {
    /**
     * Both sets put None at 0 and First at 1; only mode has a Second, at 2.
     */
    public static final int modeFirst = 1;
    public static final int modeNone = 0;
    public static final int modeSecond = 2;
    public static final int stateFirst = 1;
    public static final int stateNone = 0;

    /**
     * Every array lists its ids in ascending numeric order, and an id's position in its array is
     * its index.
     */
    public static final int[] attrsLayout = {16843173, 16843551, 16844359, 2130903086, 2130903301};
    public static final int[] attrsButton = {2130903264, 2130903265, 2130903266, 2130903267, 2130903268, 2130903269, 2130903270};
    public static final int[] attrsPanel = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903262, 2130903271, 2130903272, 2130903273, 2130903593};
    public static final int[] attrsBar = {16842755, 16842960, 16842961};
    public static final int[] attrsIcon = {16842755, 16842961};
    public static final int[] attrsText = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrsCard = {16843173, 16844052};
}
