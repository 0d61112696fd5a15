package unnamed;

/**
 * Implemented by objects that can hand out a video controller handle.
 */
public interface HasVideoController {

    /**
     * Returns the video controller.
     */
    VideoControllerHandle getVideoController();

}
