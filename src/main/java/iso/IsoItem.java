package iso;

import camera.IsoOption;

public class IsoItem extends IsoOption {
}
