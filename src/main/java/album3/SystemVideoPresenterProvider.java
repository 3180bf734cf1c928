/*
 * Returns the shared presenter, created on first use around the shared loader.
 */
package album3;

public class SystemVideoPresenterProvider {
    public static SystemVideoPresenter getPresenter(){
        return SystemVideoPresenter.getInstance(SystemVideoLoader.getInstance());
    }

}
