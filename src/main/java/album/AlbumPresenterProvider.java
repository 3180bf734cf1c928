/*
 * Returns the shared AlbumPresenter bound to the shared AlbumScanner.
 */
package album;

public class AlbumPresenterProvider {
    public static AlbumPresenter getPresenter() {
        return AlbumPresenter.getInstance(AlbumScanner.getInstance());
    }
}
