/*
 * Builds request, installer, executor and action objects, all bound to one Source, through the
 * RequestOptions interface. Installer and executor creation delegate to static factories shared by
 * every instance and pass this instance's source. The other three methods construct their objects
 * directly.
 */
package permission;

import android.os.Build;

import permission.action.Action;
import permission.action.impl.SourceAction;
import permission.bound.BoundRequest;
import permission.bound.impl.DefaultBoundRequest;
import permission.execute.DefaultExecutorFactory;
import permission.execute.Executor;
import permission.install.Installer;
import permission.install.LegacyInstallerFactory;
import permission.install.OreoInstallerFactory;
import permission.option.RequestOptions;
import permission.request.SourceRequest;
import permission.source.Source;

public class PermissionFactory implements RequestOptions {

  public static InstallerFactory installerFactory;

  static {
    // Chosen once, at class load. API 26 (Oreo) and above get the Oreo factory and older devices
    // get the legacy one. The field stays public and non-final, so it can be replaced afterwards.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      installerFactory = new OreoInstallerFactory();
    } else {
      installerFactory = new LegacyInstallerFactory();
    }
  }

  public interface InstallerFactory {

     Installer create( Source source);
  }

  /**
   * Final, so every instance shares this one executor factory.
   */
  public static final ExecutorFactory executorFactory = new DefaultExecutorFactory();

  public interface ExecutorFactory {

     Executor create( Source source);
  }

  public  Source source;

  public PermissionFactory( Source source) {
    this.source = source;
  }

  @Override
  public  SourceRequest createRequest() {
    return new SourceRequest(source);
  }

  @Override
  public  BoundRequest createBoundRequest() {
    return new DefaultBoundRequest(source);
  }

  @Override
  public  Installer createInstaller() {
    return installerFactory.create(source);
  }

  @Override
  public  Executor createExecutor() {
    return executorFactory.create(source);
  }

  @Override
  public  Action createAction() {
    return new SourceAction(source);
  }
}
