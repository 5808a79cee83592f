package image.loader.event;

/**
 * Told apart only by its class: an image failed to load.
 */
public class ImageErrorEvent {
}
