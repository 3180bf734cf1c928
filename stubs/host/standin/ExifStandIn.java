/*
 * Stand-in for the platform's EXIF writer on a file descriptor (android.media.ExifInterface(FileDescriptor)),
 * which under Robolectric cannot dup the descriptor the media store hands out: an EXIF interface made on
 * a descriptor records the tags it is given (orientation = the last TAG_ORIENTATION saved) instead of
 * rewriting the file. Interfaces made on a path work as before. Registered in
 * src/test/resources/robolectric.properties.
 */
package standin;

import android.media.ExifInterface;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(ExifInterface.class)
public class ExifStandIn {
    public static volatile String orientation;

    @RealObject
    ExifInterface real;
    private boolean onDescriptor;
    private String pendingOrientation;

    @Implementation
    protected void __constructor__(FileDescriptor fileDescriptor) {
        onDescriptor = true;
    }

    @Implementation
    protected void setAttribute(String tag, String value) {
        if (!onDescriptor) {
            reflector(ExifReflector.class, real).setAttribute(tag, value);
        } else if (ExifInterface.TAG_ORIENTATION.equals(tag)) {
            pendingOrientation = value;
        }
    }

    @Implementation
    protected void saveAttributes() throws java.io.IOException {
        if (!onDescriptor) {
            reflector(ExifReflector.class, real).saveAttributes();
        } else {
            orientation = pendingOrientation;
        }
    }

    @ForType(ExifInterface.class)
    interface ExifReflector {
        @Direct
        void setAttribute(String tag, String value);

        @Direct
        void saveAttributes() throws java.io.IOException;
    }
}
