/*
 * Keeps a language tag, which may be null, and the key it is stored under.
 */
package language2;

import androidx.annotation.Nullable;

/**
 * 保存语言
 */
public class LanguageStore
{
	public static final String KEY_LANGUAGE_TAG = "Key_LanguageTag";

	@Nullable
	public String languageTag;
}
