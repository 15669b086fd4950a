/*
 * Holds a JSON object as a list of name/entity pairs and supports lookup, typed getters and
 * setters, parsing and serialization. Every member reads or changes the one FValues list. Its
 * strings are the member names, and its attached objects are the arrays, objects or values stored
 * under them. Typed getters come in two forms: one throws EElJsonError when the name is missing or
 * the type does not fit, the other returns a supplied default. read consumes text through a shared
 * one-element position array, so nested entities continue where this one stops; write renders the
 * list back by calling each child's write.
 */
package ObnoRix.Base;

public class TElJsonObject extends TElJsonEntity
{
	
	/**
	 * Each member name is kept as a string with its entity as the attached object, so name lookups
	 * and index positions refer to the same list.
	 */
	protected TElStringList FValues = new TElStringList();
	
	/**
	 * Members are copied only when Source is also an object; for arrays or plain values the
	 * current contents stay as they were, not even cleared.
	 */
	public void assign(TElJsonEntity Source)
	{
		if (Source instanceof TElJsonObject)
		{
			// Clearing first means the result holds only Source's members, not a merge with the
			// old ones.
			clear();
			FValues.assign(((TElJsonObject)Source).FValues);
		}
	}
	
	public final void clear()
	{
		FValues.clear();
	}
	
	public TElJsonEntity clone_2()
	{
		TElJsonEntity result;
		result = new TElJsonObject(this);
		return result;
	}
	
	public TElJsonObject(TElJsonObject Original)
	{
		// Chaining to the no-argument constructor puts the list in sorted mode before assign fills
		// it.
		this();
		assign(Original);
	}
	
	public TElJsonObject()
	{
		FValues.setSorted(true);
	}
	
	public final void delete(int Index) throws EElJsonError
	{
		// Valid indexes run from 0 to getCount() - 1; with three members, both 3 and -1 raise
		// EElJsonError.
		if (Index < 0 || FValues.getCount() <= Index)
		{
			throw new EElJsonError(SBStrUtils.format("Value index out of bounds: %d", new Object [] { Integer.valueOf(Index) }));
		}
		FValues.removeAt(Index);
	}
	
	public void Destroy()
	{
		clear();
		super.Destroy();
	}
	
	/**
	 * Returns null both when the name is absent and when it names something other than an array,
	 * so the result cannot tell the two apart.
	 */
	public final TElJsonArray getArrayIfExists(String Name)
	{
		TElJsonArray result;
		int Index;
		Object Obj;
		
		result = null;
		Index = FValues.indexOf(Name);
		if (Index >= 0)
		{
			Obj = FValues.getObject(Index);
			if (Obj instanceof TElJsonArray)
			{
				result = (TElJsonArray)Obj;
			}
		}
		return result;
	}
	
	/**
	 * Gives Default for a missing name, for an array or object stored under it, and for any value
	 * whose conversion throws; only an empty name raises an error.
	 */
	public final boolean getBooleanValue(String Name, boolean Default) throws EElJsonError
	{
		boolean result;
		TElJsonEntity Entity;
		
		if (SBStrUtils.stringIsEmpty(Name))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		Entity = getValueIfExists(Name);
		if (Entity != null && Entity instanceof TElJsonValue)
		{
			// A value not marked boolean is still tried through getAsBoolean, and any Throwable it
			// raises is swallowed in favour of Default.
			if (!((TElJsonValue)Entity).getIsBoolean())
			{
				try
				{
					result = ((TElJsonValue)Entity).getAsBoolean();
				}
				catch (Throwable e)
				{
					result = Default;
				}
			}
			else
			{
				// Boolean values are read straight from the FBoolean field, skipping conversion.
				result = ((TElJsonValue)Entity).FBoolean;
			}
		}
		else
		{
			result = Default;
		}
		return result;
	}
	
	/**
	 * Strict form: getValue throws for a missing name, an array or object raises "Not expected
	 * type", and conversion errors from getAsBoolean reach the caller.
	 */
	public final boolean getBooleanValue(String Name) throws EConvertError, EElJsonError
	{
		boolean result;
		TElJsonEntity Ent;
		
		if (SBStrUtils.stringIsEmpty(Name))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		Ent = getValue(Name);
		if (Ent instanceof TElJsonValue)
		{
			result = ((TElJsonValue)Ent).getAsBoolean();
		}
		else
		{
			throw new EElJsonError("Not expected type of the value");
		}
		return result;
	}
	
	public final int getCount()
	{
		return FValues.getCount();
	}
	
	public final double getDoubleValue(String Name) throws EElJsonError
	{
		double result;
		TElJsonEntity Ent;
		
		if (SBStrUtils.stringIsEmpty(Name))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		Ent = getValue(Name);
		if (Ent instanceof TElJsonValue)
		{
			result = ((TElJsonValue)Ent).getAsNumber();
		}
		else
		{
			throw new EElJsonError("Not expected type of the value");
		}
		return result;
	}
	
	/**
	 * Same fallback rules as the boolean form: a missing name or a non-value gives Default, and a
	 * failed getAsNumber also yields Default.
	 */
	public final double getDoubleValue(String Name, double Default) throws EElJsonError
	{
		double result;
		TElJsonEntity Entity;
		
		if (SBStrUtils.stringIsEmpty(Name))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		Entity = getValueIfExists(Name);
		if (Entity != null && Entity instanceof TElJsonValue)
		{
			if (!((TElJsonValue)Entity).getIsNumber())
			{
				try
				{
					result = ((TElJsonValue)Entity).getAsNumber();
				}
				catch (Throwable e)
				{
					result = Default;
				}
			}
			else
			{
				result = ((TElJsonValue)Entity).getAsNumber();
			}
		}
		else
		{
			result = Default;
		}
		return result;
	}
	
	/**
	 * Conversion is left entirely to getAsInteger, so whatever it throws for a non-numeric value
	 * reaches the caller.
	 */
	public final long getIntegerValue(String Name) throws EElJsonError
	{
		long result;
		TElJsonEntity Ent;
		
		if (SBStrUtils.stringIsEmpty(Name))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		Ent = getValue(Name);
		if (Ent instanceof TElJsonValue)
		{
			result = ((TElJsonValue)Ent).getAsInteger();
		}
		else
		{
			throw new EElJsonError("Not expected type of the value");
		}
		return result;
	}
	
	public final long getIntegerValue(String Name, long Default) throws EElJsonError
	{
		long result;
		TElJsonEntity Entity;
		
		if (SBStrUtils.stringIsEmpty(Name))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		Entity = getValueIfExists(Name);
		if (Entity != null && Entity instanceof TElJsonValue)
		{
			if (!((TElJsonValue)Entity).getIsNumber())
			{
				try
				{
					result = ((TElJsonValue)Entity).getAsInteger();
				}
				catch (Throwable e)
				{
					result = Default;
				}
			}
			else
			{
				result = ((TElJsonValue)Entity).getAsInteger();
			}
		}
		else
		{
			result = Default;
		}
		return result;
	}
	
	public final TElJsonObject getObjectIfExists(String Name)
	{
		TElJsonObject result;
		int Index;
		Object Obj;
		
		result = null;
		Index = FValues.indexOf(Name);
		if (Index >= 0)
		{
			Obj = FValues.getObject(Index);
			if (Obj instanceof TElJsonObject)
			{
				result = (TElJsonObject)Obj;
			}
		}
		return result;
	}
	
	/**
	 * Unlike the number forms, this requires the value to be marked as a string; a number stored
	 * under Name raises an error rather than being converted.
	 */
	public final String getStringValue(String Name) throws EElJsonError
	{
		String result;
		TElJsonEntity Ent;
		
		if (SBStrUtils.stringIsEmpty(Name))
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		Ent = getValue(Name);
		if (Ent instanceof TElJsonValue && ((TElJsonValue)Ent).getIsString())
		{
			result = ((TElJsonValue)Ent).getAsString();
		}
		else
		{
			throw new EElJsonError("Not expected type of the value");
		}
		return result;
	}
	
	/**
	 * Null JSON values, missing names and arrays or objects give Default; any other value, numbers
	 * and booleans included, is returned through getAsString.
	 */
	public final String getStringValue(String Name, String Default)
	{
		String result;
		TElJsonEntity Ent;
		
		Ent = getValueIfExists(Name);
		if (Ent != null && Ent instanceof TElJsonValue)
		{
			if (!((TElJsonValue)Ent).getIsNull())
			{
				result = ((TElJsonValue)Ent).getAsString();
			}
			else
			{
				result = Default;
			}
		}
		else
		{
			result = Default;
		}
		return result;
	}
	
	/**
	 * Throws rather than returning null for a missing name; getValueIfExists is the probing form.
	 */
	public final TElJsonEntity getValue(String Name) throws EElJsonError
	{
		TElJsonEntity result;
		int Index;
		
		Index = FValues.indexOf(Name);
		if (Index < 0)
		{
			throw new EElJsonError(SBStrUtils.format("Name \"%s\" was not found", new Object [] { Name }));
		}
		result = (TElJsonEntity)(FValues.getObject(Index));
		return result;
	}
	
	public final TElJsonEntity getValueIfExists(String Name)
	{
		TElJsonEntity result;
		int Index;
		
		Index = FValues.indexOf(Name);
		if (Index < 0)
		{
			result = null;
		}
		else
		{
			result = (TElJsonEntity)(FValues.getObject(Index));
		}
		return result;
	}
	
	public final int indexOf(String Name)
	{
		return FValues.indexOf(Name);
	}
	
	public final String nameAtIndex(int Index) throws EElJsonError
	{
		String result;
		
		if (Index < 0 || FValues.getCount() <= Index)
		{
			throw new EElJsonError(SBStrUtils.format("Value index out of bounds: %d", new Object [] { Integer.valueOf(Index) }));
		}
		result = FValues.getString(Index);
		return result;
	}
	
	/**
	 * Index[0] acts as a one-based position: the current character is Text.charAt(Index[0] - 1),
	 * and skipWhitespaces moves it forward and returns false when it finds no more input. If
	 * nothing follows the start position, the method returns without reading anything and without
	 * an error.
	 */
	protected void read(String Text, int [] Index, int LastIndex) throws EElJsonError
	{
		String Name;
		TElJsonEntity Entity;
		
		if (SBJSON.skipWhitespaces(Text, Index, LastIndex))
		{
			// 123 is the opening brace; the character is checked here even though the caller chose
			// this class by seeing it.
			if (Text.charAt(Index[0] - 1) != (char)123)
			{
				throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object [] { Character.valueOf((char)123),  Character.valueOf(Text.charAt(Index[0] - 1)),  Integer.valueOf(Index[0]) }));
			}
			Index[0]++;
			if (!SBJSON.skipWhitespaces(Text, Index, LastIndex))
			{
				throw new EElJsonError("Invalid JSON object format at position %d");
			}
			// 125 is the closing brace; meeting it right after the opening brace means an empty
			// object, handled in the else branch.
			if (Text.charAt(Index[0] - 1) != (char)125)
			{
				while (true)
				{
					// Name, ":", ( Object | Array | Value )
					Name = SBJSON.extractQuotedString(Text, Index, LastIndex);
					// An empty or null name is rejected, the same rule setValue applies.
					if ((Name == null ? 0 : Name.length()) == 0)
					{
						throw new EElJsonError("Empty value name not allowed");
					}
					if (!SBJSON.skipWhitespaces(Text, Index, LastIndex))
					{
						throw new EElJsonError("Invalid JSON object format at position %d");
					}
					// 58 is the colon between the name and its value.
					if (Text.charAt(Index[0] - 1) != (char)58)
					{
						throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object [] { Character.valueOf((char)58),  Character.valueOf(Text.charAt(Index[0] - 1)),  Integer.valueOf(Index[0]) }));
					}
					Index[0]++;
					if (!SBJSON.skipWhitespaces(Text, Index, LastIndex))
					{
						throw new EElJsonError("Invalid JSON object format at position %d");
					}
					// The next character picks the entity: 91, the opening bracket, gives an
					// array, 123 gives an object, and anything else a scalar value whose own read
					// decides whether the text is valid.
					switch (Text.charAt(Index[0] - 1))
					{
						case 91 :
							// array
							Entity = new TElJsonArray();
							break;
						case 123 :
							// object
							Entity = new TElJsonObject();
							break;
						default /* else */ :
							// value
							Entity = new TElJsonValue();
							break;
					}
					try
					{
						// The child advances the same Index array, so parsing here resumes right
						// after the child's text.
						Entity.read(Text, Index, LastIndex);
						FValues.addObject(Name, Entity);
					}
					catch (Throwable e)
					{
						// The partly built child is freed before the error is rethrown, so only
						// fully read entities enter the list.
						Object [] os = { Entity };
						SBUtils.freeAndNil(os);
						throw e;
					}
					if (!SBJSON.skipWhitespaces(Text, Index, LastIndex))
					{
						throw new EElJsonError("Invalid JSON object format at position %d");
					}
					// After each member, a comma (44) loops to the next name and a closing brace
					// (125) ends the object; for {"a":1} the loop runs once and returns at the
					// brace.
					switch (Text.charAt(Index[0] - 1))
					{
						case 44 :
							Index[0]++;
							if (!SBJSON.skipWhitespaces(Text, Index, LastIndex))
							{
								throw new EElJsonError("Invalid JSON object format at position %d");
							}
							break;
						case 125 :
							Index[0]++;
							return;
						default /* else */ :
							throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object [] { new String(",}"),  Character.valueOf(Text.charAt(Index[0] - 1)),  Integer.valueOf(Index[0]) }));
					}
				}
			}
			else
			{
				// Consumes the closing brace of an empty object such as "{ }".
				Index[0]++;
			}
		}
	}
	
	/**
	 * Returns the position the member held before removal, and throws instead of returning -1 for
	 * a missing name.
	 */
	public final int remove(String Name) throws EElJsonError
	{
		int result;
		
		result = FValues.indexOf(Name);
		if (result < 0)
		{
			throw new EElJsonError(SBStrUtils.format("Name \"%s\" was not found", new Object [] { Name }));
		}
		FValues.removeAt(result);
		return result;
	}
	
	/**
	 * An existing scalar is changed in place; an array or object under Name raises an error rather
	 * than being replaced, and a missing name adds a new value.
	 */
	public final void setBooleanValue(String Name, boolean Value) throws EElJsonError
	{
		TElJsonEntity Ent;
		
		Ent = getValueIfExists(Name);
		if (Ent != null)
		{
			if (Ent instanceof TElJsonValue)
			{
				((TElJsonValue)Ent).setAsBoolean(Value);
			}
			else
			{
				throw new EElJsonError("Not expected type of the value");
			}
		}
		else
		{
			Ent = new TElJsonValue(Value);
			FValues.addObject(Name, Ent);
		}
	}
	
	public final void setDoubleValue(String Name, double Value) throws EElJsonError
	{
		TElJsonEntity Ent;
		
		Ent = getValueIfExists(Name);
		if (Ent != null)
		{
			if (Ent instanceof TElJsonValue)
			{
				((TElJsonValue)Ent).setAsNumber(Value);
			}
			else
			{
				throw new EElJsonError("Not expected type of the value");
			}
		}
		else
		{
			Ent = new TElJsonValue(Value);
			FValues.addObject(Name, Ent);
		}
	}
	
	public final void setIntegerValue(String Name, long Value) throws EElJsonError
	{
		TElJsonEntity Ent;
		
		Ent = getValueIfExists(Name);
		if (Ent != null)
		{
			if (Ent instanceof TElJsonValue)
			{
				((TElJsonValue)Ent).setAsInteger(Value);
			}
			else
			{
				throw new EElJsonError("Not expected type of the value");
			}
		}
		else
		{
			Ent = new TElJsonValue(Value);
			FValues.addObject(Name, Ent);
		}
	}
	
	public final void setStringValue(String Name, String Value) throws EElJsonError
	{
		TElJsonEntity Ent;
		
		Ent = getValueIfExists(Name);
		if (Ent != null)
		{
			if (Ent instanceof TElJsonValue)
			{
				((TElJsonValue)Ent).setAsString(Value);
			}
			else
			{
				throw new EElJsonError("Not expected type of the value");
			}
		}
		else
		{
			Ent = new TElJsonValue(Value);
			FValues.addObject(Name, Ent);
		}
	}
	
	/**
	 * Unlike the typed setters, this replaces whatever is stored under Name, arrays and objects
	 * included, and it rejects empty names and null entities.
	 */
	public final void setValue(String Name, TElJsonEntity AValue) throws EElJsonError
	{
		int Index;
		
		if ((Name == null ? 0 : Name.length()) == 0)
		{
			throw new EElJsonError("Empty value name not allowed");
		}
		if (AValue == null)
		{
			throw new EElJsonError("Nil values not allowed");
		}
		Index = FValues.indexOf(Name);
		if (Index >= 0)
		{
			FValues.setObject(Index, AValue);
		}
		else
		{
			FValues.addObject(Name, AValue);
		}
	}
	
	public final TElJsonEntity valueAtIndex(int Index) throws EElJsonError
	{
		TElJsonEntity result;
		
		if (Index < 0 || FValues.getCount() <= Index)
		{
			throw new EElJsonError(SBStrUtils.format("Value index out of bounds: %d", new Object [] { Integer.valueOf(Index) }));
		}
		result = (TElJsonEntity)(FValues.getObject(Index));
		return result;
	}
	
	public final boolean valueExists(String Name)
	{
		boolean result;
		
		if (FValues.indexOf(Name) < 0)
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}
	
	protected String write(boolean WrapLines, char IndentChar, byte charsPerIndentByte, short indentLevelShort)
	{
		// The masks read the byte and the short as unsigned, so a byte of -1 becomes 255 and a
		// short of -1 becomes 65535.
		short CharsPerIndentLevel = (short) (charsPerIndentByte & 0xFF & 0xFFFF);
		int IndentLevel = 0xFFFF & indentLevelShort & 0xFFFF;
		String result;
		TElJsonEntity Current;
		String Indent;
		int Last;
		int I;
		
		result = "";
		Indent = "";
		if (!WrapLines)
		{
			result = "{";
		}
		else
		{
			// With a space, 2 chars per level and level 1, the opening line is two spaces then the
			// brace, and each member line starts with four spaces.
			Indent = SBUtils.stringOfChar(IndentChar, IndentLevel * CharsPerIndentLevel);
			result = result + Indent + "{" + "\r\n";
			Indent = Indent + SBUtils.stringOfChar(IndentChar, CharsPerIndentLevel);
		}
		Last = FValues.getCount() - 1;
		for (I = 0; I <= Last; I++)
		{
			Current = (TElJsonEntity)(FValues.getObject(I));
			if (!WrapLines)
			{
				// Compact output passes zero indent settings to children and adds no whitespace;
				// two members give {"a":…,"b":…}, with commas only between them.
				result = result + SBJSON.quoteString(FValues.getString(I)) + ":" + Current.write(false, (char)0, (byte)0, (short)0);
				if (Last > I)
				{
					result = result + ",";
				}
			}
			else
			{
				result = result + Indent + SBJSON.quoteString(FValues.getString(I)) + ":";
				// Scalars follow the colon after one space, while arrays and objects start on the
				// next line and write their own indent.
				if (!(Current instanceof TElJsonValue))
				{
					result = result + "\r\n";
				}
				else
				{
					result = result + " ";
				}
				// Children are written two levels deeper; with 2 chars per level at level 1, a
				// nested object's brace gets six spaces.
				result = result + Current.write(true, IndentChar, (byte)CharsPerIndentLevel, (short)(IndentLevel + 2 & 0xFFFF));
				// The last member ends with a bare line break, the others with a comma and a line
				// break.
				if (Last <= I)
				{
					result = result + "\r\n";
				}
				else
				{
					result = result + "," + "\r\n";
				}
			}
		}
		if (!WrapLines)
		{
			result = result + "}";
		}
		else
		{
			// The closing brace gets the same indent as the opening one and no trailing line
			// break.
			result = result + SBUtils.stringOfChar(IndentChar, IndentLevel * CharsPerIndentLevel) + "}";
		}
		return result;
	}
	
}
