package download.model;

import androidx.annotation.Nullable;

import java.util.List;

public class ItemLists {

    @Nullable
    public List<FormatKey> bit8Items;
    @Nullable
    public List<FormatKey> bit4Items;
    @Nullable
    public List<FormatKey> bit2Items;
    @Nullable
    public List<FormatKey> bit16Items;
    @Nullable
    public List<FormatKey> bit32Items;
    @Nullable
    public List<FormatKey> bit64Items;
    @Nullable
    public List<FormatKey> bit128Items;
    @Nullable
    public List<FormatKey> bit256Items;

    public int rawFlags;
    public int selectedFlags;

    @Nullable
    public List<FormatKey> getItemsForFlag(int flag) {
        // Maps one power-of-two flag from 2 to 256 to its list. Any other value returns null,
        // including a combined flag such as 6.
        if (flag == 8) return bit8Items;
        else if (flag == 4) return bit4Items;
        else if (flag == 2) return bit2Items;
        else if (flag == 256) return bit256Items;
        else if (flag == 128) return bit128Items;
        else if (flag == 64) return bit64Items;
        else if (flag == 32) return bit32Items;
        else if (flag == 16) return bit16Items;
        return null;
    }
}
