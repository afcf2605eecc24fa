/*
 * Holds two public constant arrays of resource identifiers, shared by reference with any code that
 * reads them.
 */
package app.handlers;

public final class ResourceIds {

    // attribute ids read by JWJBorderTextView: border colour, stroke width
    public static final int[] borderTextViewAttrs = {
            2130903833,
            2130903834
    };

    // resource ids
    public static final int[] styleIds = {
            2130903130,
            2130903131,
            2130903132
    };
}
