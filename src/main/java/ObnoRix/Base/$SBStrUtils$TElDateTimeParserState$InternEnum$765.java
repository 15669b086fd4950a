package ObnoRix.Base;

/** States of the SBStrUtils date-time parser, in the order its switch numbers them. */
public enum $SBStrUtils$TElDateTimeParserState$InternEnum$765
{
	psDayOfWeek, psDay, psMonth, psYear, psHour, psMinute, psSecond, psZone;

	public int fpcOrdinal() { return ordinal(); }
}
