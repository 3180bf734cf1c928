/*
 * Describes one selectable language: a numeric type, its Locale, an optional display name and an
 * optional extra number. The isType predicates compare the type with each value from 1 to 14.
 */
package language2;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * 语言选择 JavaBean
 */
public class LocaleOption
{
	public int    type;
	public Locale locale;
	public String name;

	public @Nullable
	Integer extraValue;

	public LocaleOption(int type, Locale locale, @Nullable String name, @Nullable Integer extraValue)
	{
		this.type = type;
		this.locale = locale;
		this.name = name;
		this.extraValue = extraValue;
	}

	public String getLanguageTag()
	{
		// Locale.toLanguageTag gives a BCP 47 tag, for example en-US for Locale.US. A null locale
		// throws here.
		return locale.toLanguageTag();
	}

	//MARK:--------------------------各类型

	public boolean isType3()
	{
		return type == 3;
	}

	public boolean isType5()
	{
		return type == 5;
	}

	public boolean isType7()
	{
		return type == 7;
	}

	public boolean isType11()
	{
		return type == 11;
	}

	public boolean isType6()
	{
		return type == 6;
	}

	public boolean isType4()
	{
		return type == 4;
	}

	public boolean isType12()
	{
		return type == 12;
	}

	public boolean isType13()
	{
		return type == 13;
	}

	public boolean isType10()
	{
		return type == 10;
	}

	public boolean isType1()
	{
		return type == 1;
	}

	public boolean isType8()
	{
		return type == 8;
	}

	public boolean isType2()
	{
		return type == 2;
	}

	public boolean isType14()
	{
		return type == 14;
	}

	public boolean isType9()
	{
		return type == 9;
	}
}
