/*
 * Builds one ImageFileRepository on the first getInstance call, also stores it in
 * ImageFileRepository.instance, and wraps it.
 */
package app.welvetor.ui;

/**
 * Process-wide holder of the one ImageFileRepository.
 */
public class DeviceArtRepository {
    private static DeviceArtRepository instance;

    public final ImageFileRepository fileRepository;

    public DeviceArtRepository(ImageFileRepository fileRepository) {
        this.fileRepository = fileRepository;
    }

    /**
     * Synchronized so the repository is created once; later calls return the same wrapper.
     */
    public static synchronized DeviceArtRepository getInstance() {
        if (instance == null) {
            ImageFileRepository.instance = new ImageFileRepository();
            instance = new DeviceArtRepository(ImageFileRepository.instance);
        }
        return instance;
    }
}
