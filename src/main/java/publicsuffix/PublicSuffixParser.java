package publicsuffix;

import com.google.common.collect.ImmutableMap;
import com.google.thirdparty.publicsuffix.PublicSuffixType;

import java.util.LinkedList;
import java.util.List;

import meta.Generated;
import text.Separator;

@Generated
public final class PublicSuffixParser{

  public static ImmutableMap<String, PublicSuffixType> parse(CharSequence encoded){
    ImmutableMap.Builder<String, PublicSuffixType> builder = ImmutableMap.builder();
    int i = 0;
    int j = encoded.length();
    while (i < j)
      i += parseRule(new LinkedList<>(), encoded, i, builder);
    return builder.build();
  }

  // Reads one node of the encoded trie and its children; returns the number of characters consumed.
  public static int parseRule(List<CharSequence> stack, CharSequence encoded, int start, ImmutableMap.Builder<String, PublicSuffixType> builder){
    int i = encoded.length();
    int j = start;
    char c = '\000';
    while (j < i){
      c = encoded.charAt(j);
      if ((c == '&') || (c == '?') || (c == '!') || (c == ':') || (c == ','))
        break;
      j++;
    }
    stack.add(0, reverse(encoded.subSequence(start, j)));
    String str;
    if ((c == '!') || (c == '?') || (c == ':') || (c == ','))
    {
      str = EMPTY_TOKEN.join(stack);
      if (str.length() > 0)
        builder.put(str, PublicSuffixType.fromCode(c));
    }
    j++;
    if ((c != '?') && (c != ','))
      while (j < i){
        j += parseRule(stack, encoded, j, builder);
        if ((encoded.charAt(j) == '?') || (encoded.charAt(j) == ','))
        {
          j++;
          break;
        }
      }
    stack.remove(0);
    return j - start;
  }

  public static final Separator EMPTY_TOKEN = new Separator("");

  public static CharSequence reverse(CharSequence sequence)
  {
    return new StringBuilder(sequence).reverse();
  }
}
