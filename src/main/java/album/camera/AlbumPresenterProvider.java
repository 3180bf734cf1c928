/*
 * Returns the shared AlbumPresenter, built on first use around the shared AlbumManager.
 */
package album.camera;

public class AlbumPresenterProvider {
    public static AlbumPresenter getPresenter() {
        return AlbumPresenter.getInstance(AlbumManager.getInstance());
    }
}
