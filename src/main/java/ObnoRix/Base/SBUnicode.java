/*
 * Installs TElUnicodeConverter as the global string converter in initialize, or returns a new one
 * on request.
 */
package ObnoRix.Base;

@SuppressWarnings("all")
public final class SBUnicode {
    public static final void initialize() {
        SBStrUtils.setGlobalConverter(new TElUnicodeConverter());
    }
    public static final TElStringConverter createUnicodeStringConverter() {
        TElStringConverter result = (TElStringConverter)null;
        result = new TElUnicodeConverter();
        return result;
    }
}
