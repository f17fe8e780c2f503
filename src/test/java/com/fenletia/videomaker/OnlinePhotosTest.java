/*
 * Runs the app's Facebook and Instagram photo-picking screens under Robolectric against a local
 * SocialApiServer that answers from a cache folder of generated PNGs. setUp writes the images,
 * starts the server, points AjaxCallback's socket factory at it and builds MainActivity, and
 * tearDown undoes the factory and stops the server. Each test stores a token, clicks a button,
 * opens the started screen with next(), pumps the main looper with idleUntil until the
 * asynchronous results arrive, and compares the downloaded bytes with the source file.
 */
package com.fenletia.videomaker;

import static com.fenletia.videomaker.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.fenletia.adapter.CloudAdapter;
import com.fenletia.facebook.FacebookSession;
import com.fenletia.utility.Album_Info;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import social.SocialApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlinePhotosTest {

	private SocialApiServer server;
	private File root;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// viewList is static and outlives each test, so it is emptied here to keep the size()==1
		// waits from passing on earlier downloads.
		MainActivity.viewList.clear();
		// Subfolders become albums (Holiday with two images, Pets with one), and images directly
		// in the folder become Instagram posts.
		root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "social");
		// Each image has its own size and colour, so each file's bytes differ and a byte
		// comparison shows which one was downloaded.
		png(new File(root, "Holiday"), "h1.png", 20, 20, 0xffff0000);
		png(new File(root, "Holiday"), "h2.png", 30, 20, 0xff00ff00);
		png(new File(root, "Pets"), "p1.png", 20, 30, 0xff0000ff);
		png(root, "post1.png", 24, 24, 0xffffff00);
		png(root, "post2.png", 26, 26, 0xff00ffff);
		// Port 0 lets the system pick a free port, which connectSocket reads back through getPort.
		server = new SocialApiServer(root, 0);
		// the app's https calls reach the stand-in, whatever host they name
		AjaxCallback.setSSF(new SocketFactory() {
			public Socket createSocket() {
				return new Socket();
			}

			public Socket connectSocket(Socket s, String host, int port, InetAddress local, int localPort, HttpParams p)
					throws java.io.IOException {
				// The requested host and port are ignored: every connection goes to the loopback
				// address at the server's port.
				s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getPort()));
				return s;
			}

			public boolean isSecure(Socket s) {
				return false;
			}
		});
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The factory is static, so it is reset here, or it would keep pointing later tests at a
		// stopped server.
		AjaxCallback.setSSF(null);
		server.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void facebookAlbumsThenPhotosThenDownload() throws Exception {
		// The request then carries access_token; without a token the server answers 400, as
		// instagramWithoutTokenCloses shows.
		new FacebookSession(main).storeAccessToken("token");
		main.findViewById(R.id.btn_facebook).performClick();
		FacebookAlbums albums = next(main, FacebookAlbums.class);
		GridView grid = (GridView) albums.findViewById(R.id.lv);
		// The adapter is set only once the albums answer is posted to the main looper.
		idleUntil(() -> grid.getAdapter() != null);
		// The server sorts folder entries by name, so Holiday is row 0 and Pets is row 1.
		assertEquals(2, grid.getAdapter().getCount());
		View holiday = grid.getAdapter().getView(0, null, grid);
		assertEquals("Holiday", text(holiday, R.id.tv_bucket_name));
		assertEquals("(2)", text(holiday, R.id.tv_bucket_size));
		assertEquals("(1)", text(grid.getAdapter().getView(1, null, grid), R.id.tv_bucket_size));

		grid.performItemClick(null, 0, 0);
		FacebookAlbumPhotos photos = next(albums, FacebookAlbumPhotos.class);
		GridView photoGrid = (GridView) photos.findViewById(R.id.gv_image_chooser);
		// No wait is needed here, because the album's photos arrive in the same answer as the
		// album list.
		assertEquals(2, photoGrid.getAdapter().getCount());
		// Holiday's files are sorted too, so position 1 is h2.png.
		photoGrid.performItemClick(null, 1, 1);
		idleUntil(() -> MainActivity.viewList.size() == 1);
		assertArrayEquals(Files.readAllBytes(new File(root, "Holiday/h2.png").toPath()),
				Files.readAllBytes(new File(MainActivity.viewList.get(0)).toPath()));
		assertEquals("1 Photo selected", text(photos.getWindow().getDecorView(), R.id.tv_no_photos));
	}

	/**
	 * Each call clicks again and consumes the next started intent, so it can be repeated after the
	 * folder changes.
	 */
	private GridView albumGrid() throws Exception {
		main.findViewById(R.id.btn_facebook).performClick();
		GridView grid = (GridView) next(main, FacebookAlbums.class).findViewById(R.id.lv);
		idleUntil(() -> grid.getAdapter() != null);
		return grid;
	}

	@Test
	public void facebookAlbumsWithoutPhotosOrWithoutAlbums() throws Exception {
		new FacebookSession(main).storeAccessToken("token");
		// With no images, the server gives Empty a count of 0 and no photos; the expected count of
		// 2 means the app leaves such an album out.
		new File(root, "Empty").mkdirs(); // listed first, and without a photos section
		assertEquals(2, albumGrid().getAdapter().getCount());
		// Files come before their folders, since File.delete does not remove a folder that still
		// has contents.
		for (String gone : new String[] { "Empty", "Holiday/h1.png", "Holiday/h2.png", "Holiday", "Pets/p1.png", "Pets" }) {
			new File(root, gone).delete();
		}
		// With no subfolders the server answers "{}", and the grid is still expected to get an
		// adapter, with no rows.
		assertEquals(0, albumGrid().getAdapter().getCount()); // no albums section at all
	}

	@Test
	public void photoRowWithoutPictureShowsTheDefaultIcon() throws Exception {
		CloudAdapter adapter = new CloudAdapter(main, R.layout.grid_row, new ArrayList<>(Arrays.asList(
				new Album_Info("", "", new File(root, "Holiday/h1.png").getPath()), new Album_Info("", "", null))));
		GridView grid = new GridView(main);
		// Row 0, with a real picture, is drawn before row 1, whose path is null.
		adapter.getView(0, null, grid);
		ImageView image = (ImageView) adapter.getView(1, null, grid).findViewById(R.id.iv_bucket_image);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// sameAs compares pixels, which needs the NATIVE graphics mode set on the class.
		assertTrue(shown.sameAs(BitmapFactory.decodeResource(main.getResources(), R.drawable.default_icon)));
	}

	@Test
	public void instagramPostsThenDownload() throws Exception {
		new InstagramSession(main).storeAccessToken("token");
		main.findViewById(R.id.btn_instagram).performClick();
		UserPosts posts = next(main, UserPosts.class);
		GridView grid = (GridView) posts.findViewById(R.id.gv_image_chooser);
		idleUntil(() -> grid.getAdapter() != null);
		// post1.png and post2.png are the only images directly in the folder, in name order.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		idleUntil(() -> MainActivity.viewList.size() == 1);
		assertArrayEquals(Files.readAllBytes(new File(root, "post1.png").toPath()),
				Files.readAllBytes(new File(MainActivity.viewList.get(0)).toPath()));
	}

	@Test
	public void instagramWithoutTokenCloses() throws Exception {
		// No token is stored, so the server answers 400 with the error message that the screen is
		// expected to show before it finishes.
		main.findViewById(R.id.btn_instagram).performClick();
		UserPosts posts = next(main, UserPosts.class);
		idleUntil(posts::isFinishing);
		assertEquals("Missing client_id or access_token URL parameter.", text(posts.getWindow().getDecorView(), R.id.tv_error));
	}
}
