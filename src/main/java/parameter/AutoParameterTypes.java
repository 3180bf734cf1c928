package parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameter types the automatic parameter bar can show (EV 0, shutter 1, ISO 2, MF 4), and
 * their text form "0,1,2,4".
 */
public final class AutoParameterTypes {

    private AutoParameterTypes() {
    }

    public static ArrayList<Integer> getSupportedTypes() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(1);
        list.add(2);
        list.add(4);
        return list;
    }

    public static String encodeList(List<Integer> types) {
        StringBuilder sb = new StringBuilder();
        for (Integer type : types) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(type);
        }
        return sb.toString();
    }

    public static ArrayList<Integer> decodeList(String text) {
        ArrayList<Integer> list = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return list;
        }
        for (String part : text.split(",")) {
            list.add(Integer.parseInt(part.trim()));
        }
        return list;
    }
}
