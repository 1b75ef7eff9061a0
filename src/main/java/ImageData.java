public class ImageData
{
	String url;
	String extension;	//"" when the link has no known image extension
	/**
	 * Set when the link was found on a gallery page.
	 */
	boolean gallery;

	public ImageData(String url, String extension, boolean gallery)
	{
		this.url = url;
		this.extension = extension;
		this.gallery = gallery;
	}
}
