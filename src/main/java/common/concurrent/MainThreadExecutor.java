/*
 * Runs each submitted command by posting it to a handler built from the given looper instead of on
 * the calling thread, so commands posted from one thread run in submission order.
 */
package common.concurrent;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.common.r_2;

import java.util.concurrent.Executor;

@w6.a_2
public class MainThreadExecutor implements Executor {
  public final Handler handler;

  @w6.a_2
  public MainThreadExecutor(@NonNull Looper looper) {
    handler = new r_2(looper);
  }

  @Override
  public final void execute(@NonNull Runnable command) {
    handler.post(command);
  }
}
