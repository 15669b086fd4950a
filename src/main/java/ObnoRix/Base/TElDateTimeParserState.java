/*
 * fpcOrdinal gives each state's position, from 0 for psDayOfWeek to 7 for psZone.
 */
package ObnoRix.Base;

/** States of the SBStrUtils date-time parser, in the order its switch numbers them. */
public enum TElDateTimeParserState
{
	psDayOfWeek, psDay, psMonth, psYear, psHour, psMinute, psSecond, psZone;

	public int fpcOrdinal() { return ordinal(); }
}
