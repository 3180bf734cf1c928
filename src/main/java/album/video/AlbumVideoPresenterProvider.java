/*
 * Gives callers the single presenter, bound to the shared loader.
 */
package album.video;

public class AlbumVideoPresenterProvider {

    /**
     * 获取Presenter
     */
    public static AlbumVideoPresenter get() {
        return AlbumVideoPresenter.getInstance(AlbumVideoLoader.getInstance());
    }
}
