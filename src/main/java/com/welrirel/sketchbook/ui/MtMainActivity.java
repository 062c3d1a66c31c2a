/*
 * Runs the single drawing screen: it wires toolbar buttons to a custom canvas view, keeps the pen,
 * eraser, eyedropper and zoom state, and reacts to the canvas's callbacks for undo and redo
 * counts. The drawing survives pauses by serializing the canvas's path map and background bitmap
 * into the cache directory in onPause and reading them back in onResume. Several boolean flags
 * record why the activity is leaving the screen (another app, an interstitial ad, file saving), so
 * that each pause and resume pair skips the cache save and restore once. Saving writes a PNG to a
 * folder on external storage, and sharing writes a PNG to the cache and passes it through a
 * FileProvider URI. Ads are set up in onCreate, and an interstitial is requested again after a
 * resume that follows a long pause.
 */
package com.welrirel.sketchbook.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.welrirel.sketchbook.MtCustomPath;
import com.welrirel.sketchbook.R;
import com.welrirel.sketchbook.view.MtCanvasView;
import com.welrirel.sketchbook.view.MtHorizontalScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MtMainActivity extends AppCompatActivity implements
		MtCanvasView.CanvasListener,
		View.OnClickListener,
		ColorPickerDialogListener {

	private Handler mt_runOnMainThread = new Handler(Looper.getMainLooper());

	/**
	 * Number of interstitial load retries since the last successful load; onAdFailedToLoad retries
	 * only while this is below 3.
	 */
	private int mt_ad_count = 0;
	/**
	 * Canvas size recorded by updateCanvasSize just before the save dialog opens; saveBitmapAs
	 * renders the image at this size.
	 */
	private int mt_canvas_width = 0;
	private int mt_canvas_height = 0;
	/**
	 * Pen and eraser widths are kept apart so that switching tools restores each tool's last
	 * width; both start at the values shown.
	 */
	private float mt_stroke_width = 5;
	private float mt_eraser_stroke_width = 30;
	private int mt_stroke_color = Color.BLACK;
	/**
	 * Width chosen on the seek bar of the thickness dialog, held until OK copies it into the pen
	 * or eraser width.
	 */
	private int temp_stroke_width = 0;
	/**
	 * How far the toolbar can scroll, in pixels: child width minus viewport width, set once after
	 * the first layout.
	 */
	private int navScrollWidth = 0;
	/**
	 * True while the pen is the active tool; the eraser and the eyedropper clear it, and
	 * showPenMenu uses it to tell a tool switch from a request for the width menu.
	 */
	private boolean mt_isPenActivate = true;
	/**
	 * Set by the first back press and cleared by a timer thread after 3 seconds; a second press
	 * inside that window closes the activity.
	 */
	private boolean mt_isBackPressedOnce = false;
	/**
	 * True between onResume and onPause, so ad callbacks show the interstitial or retry only while
	 * the screen is in front.
	 */
	private boolean mt_isActive = true;
	/**
	 * Each of these three flags marks a reason the next pause is not a real leave; onPause skips
	 * saving when any is set, and onResume clears the first one it finds set in place of
	 * restoring.
	 */
	private boolean mt_isAdRunning = false;
	private boolean mt_isFileSaving = false;
	private boolean mt_isOtherActivityStarted = false;
	/**
	 * Dirty flags, so saveState rewrites the cached background or paths only when they changed
	 * since the last save.
	 */
	private boolean mt_isBackgroundChanged = false;
	private boolean mt_isPathChanged = false;
	/**
	 * Stays true until the end of the first onResume, so loadStoredTime does not treat the first
	 * start as a return from a long pause.
	 */
	private boolean mt_isFirstLaunch = true;
	/**
	 * Mirrors whether the zoom button is shown as active; setZoomMode is the only place that
	 * changes it.
	 */
	private boolean zoomState = false;

	private View navigationBar = null;
	private ImageButton expandButton = null;
	private Button createButton = null;
	private Button galleryButton = null;
	private Button colorButton = null;
	private Button eraserButton = null;
	private Button penButton = null;
	private Button eyedropperButton = null;
	private Button undoButton = null;
	private Button redoButton = null;
	private Button saveButton = null;
	private Button zoomButton = null;
	private Button menuButton = null;

	private MtCanvasView canvasView = null;
	private Toast toast = null;

	private String fileTitle = "";
	private ProgressDialog mt_progressDialog = null;
	private ProgressDialog mt_adProgressDialog = null;
	private RewardedVideoAd mRewardedVideoAd = null;
	private InterstitialAd mt_fullAd = null;
	private AdView mt_bannerAd = null;
	private MtHorizontalScrollView mt_navScrollView = null;
	private ImageView mt_leftArrow = null;
	private ImageView mt_rightArrow = null;

	private Thread timerThread;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView, since window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.lay_activity_main);

		mt_leftArrow = findViewById(R.id.mt_iv_arrow_left);
		mt_rightArrow = findViewById(R.id.mt_iv_arrow_right);
		mt_navScrollView = findViewById(R.id.mt_navi_scrollview);
		// Arrows hint at more buttons off screen: the left arrow shows once the bar is scrolled
		// away from 0, and the right arrow hides once scrollX reaches navScrollWidth.
		mt_navScrollView.setOnScrollChangedListener(new MtHorizontalScrollView.ScrollListener() {
			@Override
			public void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				if (mt_navScrollView.getScrollX() <= 0) {
					mt_leftArrow.setVisibility(View.GONE);
				} else {
					mt_leftArrow.setVisibility(View.VISIBLE);
				}

				if (mt_navScrollView.getScrollX() >= navScrollWidth) {
					mt_rightArrow.setVisibility(View.GONE);
				} else {
					mt_rightArrow.setVisibility(View.VISIBLE);
				}

			}
		});

		// Measured widths are only valid after layout, so the scroll range is computed in a global
		// layout callback that removes itself and therefore runs once.
		mt_navScrollView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								mt_navScrollView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);

								// Example: a button row 1500 px wide in a 1080 px viewport gives
								// 420, so the right arrow shows at first and hides when scrolled
								// to 420.
								navScrollWidth = mt_navScrollView.getChildAt(0)
										.getMeasuredWidth()
										- mt_navScrollView.getMeasuredWidth();
								if (navScrollWidth > 0) {
									mt_rightArrow.setVisibility(View.VISIBLE);
								} else {
									mt_rightArrow.setVisibility(View.GONE);
								}

							}
						});

		canvasView = findViewById(R.id.mt_my_canvas);

		canvasView.setListener(this);

		navigationBar = findViewById(R.id.mt_vi_navigation_bar);

		expandButton = findViewById(R.id.mt_btn_expand);

		createButton = findViewById(R.id.mt_btn_new);
		galleryButton = findViewById(R.id.mt_btn_gallery);
		colorButton = findViewById(R.id.mt_btn_color);
		eraserButton = findViewById(R.id.mt_btn_eraser);
		penButton = findViewById(R.id.mt_btn_pen);
		eyedropperButton = findViewById(R.id.mt_btn_spoid);
		undoButton = findViewById(R.id.mt_btn_undo);
		redoButton = findViewById(R.id.mt_btn_redo);
		saveButton = findViewById(R.id.mt_btn_save);
		zoomButton = findViewById(R.id.mt_btn_zoom);
		menuButton = findViewById(R.id.mt_btn_more);

		expandButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);
		penButton.setOnClickListener(this);
		eyedropperButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);

		// Sets both the canvas paint and the colour button swatch, and marks the pen as the
		// starting tool.
		setPenColor(mt_stroke_color);
		highlightTool(TOOL_PEN);

		// The request configuration is set before initialize so it applies to the first banner and
		// interstitial requests.
		MobileAds.setRequestConfiguration(buildRequestConfiguration());

		MobileAds.initialize(this);

		initBannerAd();

		// Starts an interstitial request right away; loadInterstitial also puts up a blocking
		// progress dialog until the ad loads or fails.
		loadInterstitial();
	}

	@Override
	public void onSpoidEnded() {
		setPenColor(mt_stroke_color);
		canvasView.setPaintStrokeWidth(mt_stroke_width);

		mt_isPenActivate = true;
		highlightTool(TOOL_PEN);

	}

	@Override
	public void onDialogDismissed(int dialogId) {
	}

	@Override
	public void onColorSelected(int dialogId, int color) {

		if (dialogId == 0) {

			mt_stroke_color = color;
			setPenColor(color);

			// Coming from the eraser, the canvas still holds the eraser width, so the pen width
			// has to be put back.
			if (mt_isPenActivate == false) {
				canvasView.setPaintStrokeWidth(mt_stroke_width);
				mt_isPenActivate = true;
			}

			canvasView.setSpoidMode(false);
			highlightTool(TOOL_PEN);

		}
	}

	@Override
	public void onColorPicked(int color) {
		mt_stroke_color = color;
		setPenColor(color);
	}

	@Override
	public void onDrawnCountChanged(int undo) {

		if (undo > 0) {
			undoButton.setEnabled(true);
			undoButton.setBackgroundResource(R.drawable.menu_undo);
		} else {
			undoButton.setEnabled(false);
			undoButton.setBackgroundResource(R.drawable.main_undo_pressed);
		}

		mt_isPathChanged = true;

	}

	@Override
	public void onUndoneCountChanged(int redo) {

		if (redo > 0) {
			redoButton.setEnabled(true);
			redoButton.setBackgroundResource(R.drawable.menu_redo);
		} else {
			redoButton.setEnabled(false);
			redoButton.setBackgroundResource(R.drawable.main_redo_pressed);
		}

		mt_isPathChanged = true;

	}

	@Override
	public void onZoomStarted() {
		setZoomMode(true);
	}

	/**
	 * 줌 메뉴를 누를경우 줌배율을 선택할 수 있다.
	 */
	private void showZoomMenu() {

		// With zoom on, the button acts as a reset: setZoomMode(false) puts the scale back to 1.0
		// without opening the menu.
		if (zoomState) {
			setZoomMode(false);
			return;
		}

		PopupMenu popupMenu = new PopupMenu(this, zoomButton);

		MenuInflater inflater = popupMenu.getMenuInflater();
		Menu menu = popupMenu.getMenu();

		inflater.inflate(R.menu.popup_menu_zoom, menu);

		OnMenuItemClickListener listener = new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				boolean zoom_result = false;

				int id = item.getItemId();

				if (id == R.id.item_zoom_1_2) {
					canvasView.setZoom(1.2f);
					zoom_result = true;
				} else if (id == R.id.item_zoom_1_5) {
					canvasView.setZoom(1.5f);
					zoom_result = true;
				} else if (id == R.id.item_zoom_2_0) {
					canvasView.setZoom(2.0f);
					zoom_result = true;
				} else if (id == R.id.item_zoom_2_5) {
					canvasView.setZoom(2.5f);
					zoom_result = true;
				} else if (id == R.id.item_zoom_3_0) {
					canvasView.setZoom(3.0f);
					zoom_result = true;
				} else {
					canvasView.setZoom(1.0f);
					zoom_result = false;
				}

				setZoomMode(zoom_result);

				return true;
			}
		};

		popupMenu.setOnMenuItemClickListener(listener);
		popupMenu.show();

	}

	/**
	 * 펜을 선택할 경우 설정값에 따라 동작한다. 다시 누를 경우도 동작하여 굵기를 선택할 수 있다.
	 */
	private void showPenMenu() {

		// If another tool is active, the first tap only switches back to the pen with its colour
		// and width; the width menu opens only when the pen is already active.
		if (mt_isPenActivate == false) {
			mt_isPenActivate = true;
			setPenColor(mt_stroke_color);
			canvasView.setPaintStrokeWidth(mt_stroke_width);
			canvasView.setSpoidMode(false);
			highlightTool(TOOL_PEN);
			return;
		}

		PopupMenu popupMenu = new PopupMenu(this, penButton);

		MenuInflater inflater = popupMenu.getMenuInflater();
		Menu menu = popupMenu.getMenu();

		inflater.inflate(R.menu.popup_menu_stroke, menu);

		OnMenuItemClickListener listener = new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				int id = item.getItemId();

				if (id == R.id.item_stroke_thickness_2) {
					mt_stroke_width = 2;
				} else if (id == R.id.item_stroke_thickness_5) {
					mt_stroke_width = 5;
				} else if (id == R.id.item_stroke_thickness_10) {
					mt_stroke_width = 10;
				} else if (id == R.id.item_stroke_thickness_30) {
					mt_stroke_width = 30;
				} else if (id == R.id.item_stroke_thickness_50) {
					mt_stroke_width = 50;
				} else if (id == R.id.item_stroke_thickness_80) {
					mt_stroke_width = 80;
				} else if (id == R.id.item_stroke_thickness_customer) {
					showThicknessDialog(1);
					return true;
				} else {
					mt_stroke_width = 5;
				}

				canvasView.setPaintStrokeWidth(mt_stroke_width);

				return true;
			}
		};

		popupMenu.setOnMenuItemClickListener(listener);
		popupMenu.show();

	}

	/**
	 * 지우개를 누를 경우 지우개만 쓸 수 있는 상황으로 설정된다. 동시에 굵기도 조절 할 수 있으며, 색상은 흰색으로
	 * 선택된다.
	 */
	private void showEraserMenu() {

		PopupMenu popupMenu = new PopupMenu(this, eraserButton); // 메뉴 버튼과 연결

		MenuInflater inflater = popupMenu.getMenuInflater();
		Menu menu = popupMenu.getMenu();

		inflater.inflate(R.menu.popup_menu_eraser, menu);

		OnMenuItemClickListener listener = new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				int id = item.getItemId();

				if (id == R.id.item_eraser_thickness_5) {
					mt_eraser_stroke_width = 5;
				} else if (id == R.id.item_eraser_thickness_30) {
					mt_eraser_stroke_width = 30;
				} else if (id == R.id.item_eraser_thickness_50) {
					mt_eraser_stroke_width = 50;
				} else if (id == R.id.item_eraser_thickness_80) {
					mt_eraser_stroke_width = 80;
				} else if (id == R.id.item_eraser_thickness_customer) {
					// Mode 2 tells showThicknessDialog to apply the value as the eraser width and
					// to switch to the eraser on OK.
					showThicknessDialog(2);
					return true;
				} else {
					mt_eraser_stroke_width = 5;
				}

				mt_isPenActivate = false;

				setPenColor(Color.WHITE);
				canvasView.setPaintStrokeWidth(mt_eraser_stroke_width);

				canvasView.setSpoidMode(false);

				highlightTool(TOOL_ERASER);

				return true;
			}
		};
		popupMenu.setOnMenuItemClickListener(listener);
		popupMenu.show();

	}

	/**
	 * 새 그림을 생성할 경우 확인 후 캔버스와 설정값 등을 기본값으로 되돌린다.
	 */
	private void confirmNewPage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_popup_mt_common_title_info)
				.setMessage(R.string.str_popup_mt_newpage_message)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// The OK listener is attached after show() because getButton returns the button only once
		// the dialog is shown, and a listener set this way keeps the dialog open until dismiss is
		// called.
		Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Clears the strokes, leaves zoom, returns to the pen with its saved colour and
				// width, and deletes the cached paths and background so the next resume does not
				// bring them back.
				canvasView.clearCanvas();
				if (zoomState) {
					setZoomMode(false);
				}

				mt_isPenActivate = true;
				setPenColor(mt_stroke_color);
				canvasView.setPaintStrokeWidth(mt_stroke_width);
				canvasView.setSpoidMode(false);
				highlightTool(TOOL_PEN);

				deleteCacheFiles();

				alertDialog.dismiss();
			}
		});

	}

	/**
	 * 파일을 선택하기 위해 온전히 사용자 이미지 갤러리로 접근 할 경우 이용한다. Intent를 이용하여 전송한다.
	 */
	private void startImagePick() {
		// Flagged so the pause and resume around the picker skip the cache save and restore.
		mt_isOtherActivityStarted = true;

		Intent imageSelectIntent = new Intent();
		imageSelectIntent.setType("image/*");
		imageSelectIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Request code 1000 is the value onActivityResult checks before loading the picked image
		// as the background.
		startActivityForResult(imageSelectIntent, 1000);
	}

	/**
	 * 앱 저장 폴더의 그림들을 갤러리에서 바로 보여준다.
	 */
	private void openGalleryFolder() {
		mt_isOtherActivityStarted = true;

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// The bucketId parameter is the hash of the lower-cased path of the folder saveBitmapAs
		// writes to.
		String subFolderPath = Environment
				.getExternalStorageDirectory().getPath()
				+ File.separator
				+ "mextSketchbook";
		uri = uri
				.buildUpon()
				.appendQueryParameter("bucketId",
						String.valueOf(subFolderPath.toLowerCase().hashCode()))
				.build();

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 카카오톡으로 그림을 공유한다. 이미지 파일을 생성해야 하므로 별도 스레드에서 호출된다. 카카오톡 패키지로 인텐트를
	 * 지정한다.
	 */
	private void shareToKakao() {

		Bitmap bitmap = canvasView.getBitmap();
		Uri uri = exportDrawingUri(bitmap);

		dismissProgress();

		if (uri == null) {
			return;
		}

		mt_isOtherActivityStarted = true;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		// Sets the intent's target package to the package isKakaoTalkInstalled checked, so no
		// chooser is shown.
		intent.setPackage("com.kakao.talk");

		startActivity(intent);
	}

	/**
	 * 일반적 파일 공유 매서드
	 */
	private void shareImageFile() {

		Bitmap bitmap = canvasView.getBitmap();
		Uri uri = exportDrawingUri(bitmap);

		dismissProgress();

		if (uri == null) {
			return;
		}

		mt_isOtherActivityStarted = true;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// Grants the receiving app read access to the FileProvider URI; without it the target
		// could not open the cache file.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		String mimeType = getContentResolver().getType(uri);
		intent.setDataAndType(uri, mimeType);
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.str_share_mt_list)));
	}

	/**
	 * 공유할 이미지 파일을 만드는 동안 진행 대화상자를 띄우고 스레드를 사용한다
	 */
	private void shareDrawingAsync() {
		showProgress("", getString(R.string.str_data_mt_generated));

		Thread sharingThread = new Thread() {
			public void run() {
				shareImageFile();
			}
		};
		sharingThread.start();
	}

	/**
	 * 카카오톡 공유 작업을 위해 카카오톡 패키지 인스톨 여부를 판별한다.
	 */
	private boolean isKakaoTalkInstalled() {
		// getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
		// return means it is installed.
		try {
			// Only the thrown NameNotFoundException matters here.
			getPackageManager().getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 카카오톡 공유하기를 사용한다
	 */
	private void shareToKakaoAsync() {

		// Stops early with a toast so no progress dialog or thread is started for a missing app.
		if (!isKakaoTalkInstalled()) {
			Toast.makeText(MtMainActivity.this,
					R.string.str_toast_mt_kakaotalk_install_required,
					Toast.LENGTH_SHORT).show();
			return;
		}

		showProgress("", getString(R.string.str_data_mt_generated));

		Thread kakaoShareThread = new Thread() {
			public void run() {
				shareToKakao();
			}
		};
		kakaoShareThread.start();

	}

	/**
	 * 현재 그림을 저장할 경우 캔버스 크기를 기록한 뒤 저장 대화상자를 연다.
	 */
	private void saveDrawing() {
		// The size must be recorded before the dialog, since saveBitmapAs later renders at
		// mt_canvas_width by mt_canvas_height.
		updateCanvasSize();
		showSaveFileDialog();
	}

	/**
	 * 저장할 그림의 크기로 현재 캔버스 크기를 변수에 저장한다.
	 */
	private void updateCanvasSize() {
		mt_canvas_width = canvasView.getWidth();
		mt_canvas_height = canvasView.getHeight();

		// The canvas gets the same size through its custom fields, and the dialog's dismiss
		// listener sets them back to 0.
		canvasView.customWidth = mt_canvas_width;
		canvasView.customHeight = mt_canvas_height;
	}

	/**
	 * 현재 그림을 저장한다. 저장소 권한이 없으면 권한을 요청하고, 있으면 파일 이름을 입력받는 대화상자를 연다.
	 */
	private void showSaveFileDialog() {
		// Without permission this requests it and returns; onRequestPermissionsResult opens this
		// dialog again if the user grants it.
		if (!checkExternalStorage()) {
			return;
		}

		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(
				R.layout.lay_view_save_file, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(MtMainActivity.this);

		builder.setTitle(getResources().getString(R.string.str_save_mt_file));
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setView(dialogLayout);

		final EditText editText = dialogLayout
				.findViewById(R.id.mt_et_file_name);
		// Pre-fills the last name saved successfully, so saving again under the same name writes
		// over that file.
		editText.setText(fileTitle);

		final AlertDialog dialog = builder.create();

		dialog.show();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String fileTitle = editText.getText().toString()
						.trim();

				// A blank or spaces-only name is refused with a toast and the dialog stays open;
				// ".png" is added to the name, and a failed write also leaves the dialog open.
				if (!fileTitle.isEmpty()) {

					boolean success = saveBitmapAs(fileTitle + ".png");

					if (success) {
						// The field is updated only on success, so a failed save does not change
						// the name offered next time.
						MtMainActivity.this.fileTitle = fileTitle;
						Toast.makeText(MtMainActivity.this,
								R.string.str_save_mt_success,
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else {
						Toast.makeText(MtMainActivity.this,
								R.string.str_save_mt_fail,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MtMainActivity.this,
							R.string.str_enter_mt_file_name,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				canvasView.customWidth = 0;
				canvasView.customHeight = 0;
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Forces the soft keyboard to show while the name field has focus.
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
	}

	/**
	 * 얻은 파일을 캔버스에 배경 그림으로 셋팅한다. 회전, 반전 등 작업이 들어갈수 있다.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the picker started by startImagePick (request code 1000) with a successful result
		// is handled; the image becomes the canvas background.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			if (data != null) {
				try {
					Uri selectedImageUri = data.getData();

					resolveFilePath(selectedImageUri);
					// This stream is used only for reading EXIF orientation; decodeImageFromUri
					// opens its own streams for the pixels.
					InputStream inputStream = getContentResolver()
							.openInputStream(selectedImageUri);

					Bitmap bitmap = decodeImageFromUri(selectedImageUri);

					try {
						// applyExifRotation returns null when it cannot read EXIF, and the null
						// check below then ends the load without changing the background.
						bitmap = applyExifRotation(inputStream, bitmap);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}

					if (bitmap == null || bitmapByteSize(bitmap) <= 0) {
						return;
					}

					Point point = getScreenSize();

					// Fits the image inside the screen and never scales it up. Example: screen
					// 1080x1920 and image 2000x1500 give ratios 0.54 and 1.28, the smaller 0.54 is
					// used, and the image becomes 1080x810.
					double wRatio = (double) point.x / (double) bitmap.getWidth();
					double hRatio = (double) point.y / (double) bitmap.getHeight();

					double ratio = Math.min(wRatio, hRatio);

					// With a ratio of 1.0 or more the image already fits and is used at its own
					// size.
					if (ratio < 1.0) {
						canvasView.backgroundBitmap = Bitmap.createScaledBitmap(bitmap,
								(int) Math.min(Math.round((double) bitmap
										.getWidth() * ratio), point.x), (int) Math
										.min(Math.round((double) bitmap.getHeight()
												* ratio), point.y), true);
					} else {
						canvasView.backgroundBitmap = bitmap;
					}

					// Marks the background dirty so the next pause writes it to the cache.
					mt_isBackgroundChanged = true;
					canvasView.invalidate();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * 앱 평가 페이지로 이동하기 위해 구글 스토어를 연다.
	 */
	private void openRatingPage() {
		// Flagged so the return from the store page does not reload the drawing from the cache.
		mt_isOtherActivityStarted = true;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.welrirel.sketchbook"));

		startActivity(intent);
	}

	/**
	 * 백 버튼 클릭 시 한번 처리 후 3초 이내에 다시 눌렀을 경우에만 종료시킨다.
	 */
	@Override
	public void onBackPressed() {
		// First press: show the exit toast and start a thread that clears the flag after 3000 ms.
		// A second press before that interrupts the timer, cancels the toast and finishes.
		if (!mt_isBackPressedOnce) {
			toast = Toast.makeText(this, R.string.str_finish_mt,
					Toast.LENGTH_SHORT);
			toast.show();
			mt_isBackPressedOnce = true;
			// The sleep runs on its own thread so the UI thread never blocks; an interrupt just
			// ends the wait early.
			timerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
					mt_isBackPressedOnce = false;
				}
			});
			timerThread.start();
		} else {
			timerThread.interrupt();
			toast.cancel();
			finish();
		}
	}

	/**
	 * 액티비티가 실행중임을 알린다
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mt_isActive = true;

		// The banner is resumed only if visible, matching loadStoredTime, which makes it visible
		// again after a long pause.
		if (mt_bannerAd != null) {
			if (mt_bannerAd.getVisibility() == View.VISIBLE) {
				mt_bannerAd.resume();
			}
		}

		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.resume(this);
		}

		// Only the first set flag is consumed, checked in this order, and the cache restore runs
		// only when none was set, meaning the activity comes back from a real pause or a fresh
		// start.
		if (mt_isOtherActivityStarted) {
			mt_isOtherActivityStarted = false;
		} else if (mt_isFileSaving) {
			mt_isFileSaving = false;
		} else if (mt_isAdRunning) {
			mt_isAdRunning = false;
		} else {
			// restoreDrawing comes before loadStoredTime, and both run before mt_isFirstLaunch is
			// cleared, so on the first start the cache is read but the long-pause check is
			// skipped.
			restoreDrawing();
			loadStoredTime();
		}

		mt_isFirstLaunch = false;
	}

	/**
	 * 액티비티가 중단되었음을 알린다. 광고가 표시 중이거나 다른 화면으로 이동한 경우에는 그림을 저장하지 않는다.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mt_isActive = false;

		if (mt_bannerAd != null) {
			mt_bannerAd.pause();
		}

		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.pause(this);
		}

		// Skips the cache write and the pause time when the pause was caused by another activity,
		// a shown ad or file saving; onResume clears the matching flag.
		if (!mt_isOtherActivityStarted && !mt_isAdRunning && !mt_isFileSaving) {
			saveState();
			saveTimePaused();
		}

		// An ad progress dialog still showing would otherwise stay up while the activity is in the
		// background.
		dismissAdProgress();
	}

	/**
	 * 종료 등 동작시 기존 그림 정보를 따로 저장하여 추후 동작을 할 수 있도록 한다. 저장 경로는 캐시 디렉토리의 중간 경로
	 * 파일 명이다.
	 */
	private void savePaths() {

		// An empty or null path map deletes the cache file, so a cleared canvas does not come back
		// on the next resume.
		if (canvasView.drawnPaths == null || canvasView.drawnPaths.size() <= 0) {
			deletePathsFile();
		} else {
			// Writes only when the canvas reported a change; the object stream relies on the map,
			// MtCustomPath and its contents being serializable.
			if (mt_isPathChanged) {
				String fileName = getCacheDir() + "/drawing_paths";

				try {
					File mediaFile = new File(fileName);
					FileOutputStream fos = new FileOutputStream(mediaFile);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(canvasView.drawnPaths);
					oos.flush();
					oos.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Reset even when the write failed, so a failed write is not retried until the paths
		// change again.
		mt_isPathChanged = false;
	}

	/**
	 * 작업한 그림을 로드한다. 중간 경로에 저장했던 그림을 불러온다.
	 */
	@SuppressWarnings("unchecked")
	private void loadSavedPath() {
		// Reads the cache only when the canvas has no paths, so strokes still held in memory are
		// never replaced by the older file.
		if (canvasView.drawnPaths == null || canvasView.drawnPaths.size() <= 0) {
			Map<MtCustomPath, ArrayList<Integer>> mt_paths = new LinkedHashMap<MtCustomPath, ArrayList<Integer>>();
			String fileName = getCacheDir() + "/drawing_paths";
			FileInputStream fis = null;

			try {
				File mediaFile = new File(fileName);
				fis = new FileInputStream(mediaFile);
				ObjectInputStream ois = new ObjectInputStream(fis);
				// The cast matches savePaths, which writes the canvas's map; a missing or
				// unreadable file is logged and leaves the empty map.
				mt_paths = (LinkedHashMap<MtCustomPath, ArrayList<Integer>>) ois
						.readObject();
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// An empty result leaves the canvas map as it was.
			if (mt_paths != null && mt_paths.size() > 0) {
				canvasView.drawnPaths = mt_paths;
			}

		}

	}

	/**
	 * 중간 저장된 그림 경로와 배경 그림을 불러와 캔버스에 다시 그린다.
	 */
	private void restoreDrawing() {
		loadSavedPath();
		loadSavedImage();
		canvasView.invalidate();
		// Calling onDrawnCountChanged refreshes the undo button for the loaded paths and also
		// marks them dirty, so the next real pause writes them back.
		onDrawnCountChanged(canvasView.drawnPaths.size());
	}

	/**
	 * 중간 경로 파일을 삭제한다.
	 */
	private void deletePathsFile() {
		String fileName = getCacheDir() + "/drawing_paths";
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 배경으로 삽입된 그림을 중간 경로에서 가져온다.
	 */
	private void loadSavedImage() {
		// A background already in memory with a nonzero byte size is kept and the cached file is
		// not read.
		if (canvasView.backgroundBitmap != null) {
			if (bitmapByteSize(canvasView.backgroundBitmap) > 0) {
				return;
			}
		}

		String fileName = getCacheDir() + "/background_image";

		try {

			// decodeFile returns null when the file is missing, which the check below treats as no
			// background.
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);

			if (bitmap != null && bitmapByteSize(bitmap) > 0) {
				canvasView.backgroundBitmap = bitmap;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 비트맵의 바이트 크기를 구한다.
	 */
	private int bitmapByteSize(Bitmap bitmap) {
		// getByteCount only exists from API 12, so older versions compute row bytes times height;
		// for example a 100x50 ARGB_8888 bitmap gives 400 * 50 = 20000.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		} else {
			return bitmap.getByteCount();
		}
	}

	/**
	 * 현재 그림의 경로와 배경 그림을 캐시 디렉토리에 저장한다.
	 */
	private void saveState() {
		savePaths();
		saveSavedImage();
	}

	/**
	 * Mirrors savePaths for the background: a null background deletes the cached PNG, a changed
	 * one is written at full quality, and the dirty flag is cleared either way.
	 */
	private void saveSavedImage() {
		if (canvasView.backgroundBitmap == null) {
			deleteImageFile();
		} else {
			if (mt_isBackgroundChanged) {
				FileOutputStream out = null;
				String fileName = getCacheDir() + "/background_image";

				try {
					out = new FileOutputStream(fileName);
					canvasView.backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		mt_isBackgroundChanged = false;
	}

	/**
	 * 중간 그림 파일을 삭제한다.
	 */
	private void deleteImageFile() {
		String fileName = getCacheDir() + "/background_image";
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 테스트 기기를 등록한 광고 요청 설정을 만든다.
	 */
	public static RequestConfiguration buildRequestConfiguration() {

		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("52A713A5B43D1320356E4C1A72879445");
		testDeviceIds.add("3CC52B78D33E2048B7F0710DD0450FD7");

		RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
		builder.setTestDeviceIds(testDeviceIds);

		return builder.build();
	}

	/**
	 * 광고 요청 객체를 만든다.
	 * 
	 * @return A Google AdRequest object.
	 */
	public static AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	private void initBannerAd() {
		mt_bannerAd = findViewById(R.id.mt_banner_ad_view);
		mt_bannerAd.loadAd(buildAdRequest());
	}

	private void requestInterstitialAd() {
		mt_fullAd.loadAd(buildAdRequest());
	}

	/**
	 * Shows the blocking ad progress dialog, creates the interstitial and its listener on the
	 * first call only, and then asks for an ad. The listener closes the dialog either when it
	 * shows the ad or when it fails.
	 */
	private void loadInterstitial() {

		showAdProgress();

		if (mt_fullAd == null) {
			String adUnitId = getString(R.string.ad_full_banner_id);

			mt_fullAd = new InterstitialAd(this);
			// Leaves without a request and closes the progress dialog that was just shown.
			if (mt_fullAd == null) {
				dismissAdProgress();
				return;
			}

			mt_fullAd.setAdUnitId(adUnitId);

			mt_fullAd.setAdListener(new AdListener() {

				@Override
				public void onAdFailedToLoad(int err) {

					// Retries happen only while the activity is in front, and at most 3 times in a
					// row; mt_ad_count goes back to 0 only after a successful load.
					if (mt_isActive) {
						dismissAdProgress();

						if (mt_ad_count < 3) {
							requestInterstitialAd();
							mt_ad_count++;
						}
					}

					// Cleared on failure so the next onResume does not wrongly skip the cache
					// restore.
					mt_isAdRunning = false;
				}

				@Override
				public void onAdLoaded() {

					// The ad is shown only if the screen is still active; setting mt_isAdRunning
					// first makes the pause caused by the ad skip the cache save, and the
					// following resume skip the restore.
					mt_ad_count = 0;

					if (mt_isActive) {
						mt_isAdRunning = true;
						mt_fullAd.show();
						dismissAdProgress();
					}

				}

				@Override
				public void onAdClosed() {
				}
			});
		}

		requestInterstitialAd();

	}

	/**
	 * Tool ids for highlightTool; any other value leaves all three buttons unmarked.
	 */
	private static final int TOOL_ERASER = 0, TOOL_PEN = 1, TOOL_SPOID = 2;

	/**
	 * 페인트 브러쉬, 스포이드, 지우개를 선택했을 때 어떤 것을 선택했는지 표시하기 위해 마킹을 해준다.
	 */
	private void highlightTool(int mode) {

		// Every tool icon is reset first so exactly one of them is marked after the switch.
		eraserButton.setBackgroundResource(R.drawable.menu_eraser);
		penButton.setBackgroundResource(R.drawable.menu_pen);
		eyedropperButton.setBackgroundResource(R.drawable.menu_spoid);

		switch (mode) {
		case TOOL_ERASER:
			eraserButton.setBackgroundResource(R.drawable.menu_eraser_selected);
			break;
		case TOOL_PEN:
			penButton.setBackgroundResource(R.drawable.menu_pen_selected);
			break;
		case TOOL_SPOID:
			eyedropperButton.setBackgroundResource(R.drawable.menu_spoid_selected);
			break;
		}

	}

	/**
	 * 스포이드 도구를 선택했을 경우의 동작이다.
	 */
	private void enableSpoid() {
		// Clearing the pen flag means the next pen tap switches back to the pen instead of opening
		// the width menu; onSpoidEnded brings the pen back after a pick.
		mt_isPenActivate = false;

		highlightTool(TOOL_SPOID);

		canvasView.setSpoidMode(true);

	}

	/**
	 * 새 그림을 생성할 경우 중간 저장 파일을 삭제한다.
	 */
	private void deleteCacheFiles() {
		deleteImageFile();
		deletePathsFile();
	}

	/**
	 * 펜 색상 변경시 캔버스와 색상 버튼의 색상을 함께 바꿔준다.
	 */
	private void setPenColor(int color) {
		canvasView.setColor(color);
		((GradientDrawable) colorButton.getBackground()).setColor(color);
	}

	/**
	 * 두께를 조절하는 메뉴를 선택한 경우 대화상자를 이용하여 선택할 수 있도록 보여준다.
	 */
	private void showThicknessDialog(final int mode) {

		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.lay_view_thickness_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.str_dialog_mt_title_thickness)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null)
				.setView(dialogLayout);

		final AlertDialog dialog = builder.create();
		dialog.show();

		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mode == 1) {
					mt_isPenActivate = true;
					mt_stroke_width = temp_stroke_width;
					canvasView.setPaintStrokeWidth(mt_stroke_width);
				} else {
					mt_isPenActivate = false;
					mt_eraser_stroke_width = temp_stroke_width;
					canvasView.setPaintStrokeWidth(mt_eraser_stroke_width);
					setPenColor(Color.WHITE);
					canvasView.setSpoidMode(false);
					highlightTool(TOOL_ERASER);
				}

				dialog.dismiss();
			}
		});

		// Seeds the temporary width from the current tool, so pressing OK without moving the
		// slider keeps the width; the cast drops any fraction.
		if (mode == 1) {
			temp_stroke_width = (int) mt_stroke_width;
		} else {
			temp_stroke_width = (int) mt_eraser_stroke_width;
		}

		final TextView value = dialogLayout.findViewById(R.id.mt_textview_value);
		value.setText(temp_stroke_width + " mm");

		SeekBar sbStroke = dialogLayout.findViewById(R.id.mt_seekbar_width);
		// The slider runs from 0 to 200 and is started at the current width.
		sbStroke.setMax(200);
		sbStroke.setProgress(temp_stroke_width);
		// 시크바 값에 따라 두께 값과 표시 문자열을 바꾼다 (최소 1)
		sbStroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A progress of 0 is raised to 1, so the applied width is never 0.
				if (progress < 1) {
					progress = 1;
				}

				temp_stroke_width = progress;
				value.setText(progress + " mm");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasfocus) {
		super.onWindowFocusChanged(hasfocus);
	}

	/**
	 * 외부 저장소 쓰기 권한을 확인하고, 없으면 요청한다.
	 * 
	 * @return 권한이 있으면 True, 아니면 False
	 */
	private boolean checkExternalStorage() {

		// Only WRITE_EXTERNAL_STORAGE is checked, since saveBitmapAs writes to a folder on
		// external storage.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			requestExternalStorage();
			return false;
		}
		return true;
	}

	/**
	 * 권한을 반드시 얻어야하는 권한 목록 사용자의 승인을 요청해야 한다
	 */
	private String[] mt_permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Request code that onRequestPermissionsResult matches to know the answer is for this storage
	 * request.
	 */
	private static final int MT_REQUEST_STORAGE_PERMISSIONS = 1;

	private void requestExternalStorage() {
		ActivityCompat.requestPermissions(this, mt_permissions, MT_REQUEST_STORAGE_PERMISSIONS);
	}

	/**
	 * 파일 접근 동의요청 콜백 매서드
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permission, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permission, grantResults);

		if (requestCode == MT_REQUEST_STORAGE_PERMISSIONS) {
			// An empty result array, which happens when the request is cancelled, counts as a
			// denial and shows the error toast.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showSaveFileDialog();
			} else {
				Toast.makeText(this,
						R.string.str_no_mt_permissions_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 현재 그림을 캐시 폴더의 이미지 파일로 저장하고 공유용 URI를 반환한다. 폴더를 만들 수 없거나 파일을 쓰지 못하면 null을 반환한다.
	 */
	private Uri exportDrawingUri(Bitmap bitmap) {

		// The whole PNG is built in memory first; quality 0 has no effect because PNG is lossless.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);

		File imagePath = new File(getCacheDir(), "images");

		// The images subfolder of the cache is created on first use; if it is missing and cannot
		// be made, null tells the caller to stop sharing.
		if (!imagePath.exists() && !imagePath.mkdir()) {
			return null;
		}

		// One fixed file name, so each share overwrites the previous export.
		File newFile = new File(imagePath, "drawing_image.png");

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(newFile);
			fout.write(bytes.toByteArray());
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (IOException e) {
			}
		}

		// The authority string has to match the FileProvider declared for the app, or
		// getUriForFile throws instead of returning a URI.
		return FileProvider.getUriForFile(
				MtMainActivity.this,
				"com.welrirel.sketchbook.fileprovider",
				newFile);
	}

	/**
	 * 해당 파일의 경로를 URI를 통해 얻어온다
	 */
	private String resolveFilePath(Uri selectedImageUri) {
		// The URI path is the fallback, and it is returned when the query yields no cursor, no row
		// or no DATA column.
		String filePath = selectedImageUri.getPath();

		// Asks the media provider for the DATA column, which holds a file path for media store
		// URIs.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImageUri, proj, null, null, null);
		if (cursor != null) {

			int column = cursor.getColumnIndex(proj[0]);
			if (cursor.moveToFirst() && column >= 0) {
				filePath = cursor.getString(column);
			}
			cursor.close();
			return filePath;
		} else {
			return filePath;
		}
	}

	/**
	 * URI를 통한 파일의 압축 비트맵에의 로드
	 */
	private Bitmap decodeImageFromUri(Uri selectedImageUri) {
		// Decodes in two passes: the first reads only the image bounds, the second decodes with a
		// sample size chosen to match the canvas size, so a large image is not loaded at full
		// resolution.
		Bitmap bitmap = null;
		try {
			InputStream inputStream = getContentResolver().openInputStream(selectedImageUri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			options.inSampleSize = calculateInSampleSize(options, canvasView.getWidth(), canvasView.getHeight());
			options.inJustDecodeBounds = false;

			// The first stream has been read to its end by the bounds pass, so a new stream is
			// opened for the real decode.
			inputStream = getContentResolver().openInputStream(selectedImageUri);
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

			// A null decode means the data was not a supported image; the user gets a toast and
			// the caller gets null.
			if (bitmap == null) {
				Toast.makeText(MtMainActivity.this,
						R.string.str_toast_mt_image_load_fail,
						Toast.LENGTH_SHORT).show();
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 축소 비율
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller ratio keeps the decoded image at least as large as the canvas on one
			// side; BitmapFactory may round values that are not powers of two down.
			inSampleSize = Math.min(heightRatio, widthRatio);

		}
		return inSampleSize;
	}

	/**
	 * Exif 회전 매서드 수행
	 */
	private Bitmap applyExifRotation(InputStream iStream, Bitmap bitmap) {
		ExifInterface exif = null;
		Bitmap rotated = null;
		Matrix mat = new Matrix();
		try {
			// Reads EXIF from the stream given by the caller; if there is no stream, nothing is
			// rotated and null is returned.
			exif = (iStream != null) ? new ExifInterface(iStream) : null;

			if (exif != null) {
				// Only the three rotation values turn the matrix; 0, normal and mirrored
				// orientations leave it as identity, and the bitmap is still copied.
				int rot = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				switch (rot) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					mat.preRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					mat.preRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					mat.preRotate(270);
					break;
				}
				rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when EXIF could not be read, which the caller treats as a failed load.
		return rotated;
	}

	/**
	 * 화면 크기 계측
	 */
	private Point getScreenSize() {

		Point point = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize needs API 13, so older versions read the deprecated width and height
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			display.getSize(point);
		} else {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}

		return point;

	}

	/**
	 * 배경 그림을 주어진 각도만큼 회전한다.
	 * @param dir 회전 각도
	 */
	private void rotateBitmap(float dir) {

		Matrix matrix = new Matrix();
		// Positive angles turn clockwise; a 90 or -90 turn swaps the bitmap's width and height,
		// because createBitmap sizes the result to the rotated bounds.
		matrix.postRotate(dir);
		canvasView.backgroundBitmap = Bitmap.createBitmap(canvasView.backgroundBitmap, 0, 0, canvasView.backgroundBitmap.getWidth(), canvasView.backgroundBitmap.getHeight(), matrix, true);

		canvasView.invalidate();
		mt_isBackgroundChanged = true;

	}

	/**
	 * 세로축을 기준으로 좌우 반전된 비트맵을 만든다.
	 */
	private Bitmap flipAcrossVerticalAxis(Bitmap src) {
		Matrix matrix = new Matrix();
		// A scale of -1 on x mirrors left to right; createBitmap shifts the mapped area back to
		// the origin, so the pivot point does not move the result.
		matrix.postScale(-1, 1, src.getWidth(), src.getHeight());

		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * 가로축을 기준으로 상하 반전된 비트맵을 만든다.
	 */
	private Bitmap flipAcrossHorizontalAxis(Bitmap src) {
		Matrix matrix = new Matrix();
		// Same as the vertical-axis flip, with y scaled by -1, so the image is mirrored top to
		// bottom.
		matrix.postScale(1, -1, src.getWidth(), src.getHeight());

		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * 가로축을 기준으로 배경 그림을 뒤집는다.
	 */
	private void flipHorizontalBackground() {
		// Each background edit replaces the bitmap, redraws, and marks the background dirty for
		// the next cache save.
		canvasView.backgroundBitmap = flipAcrossHorizontalAxis(canvasView.backgroundBitmap);
		canvasView.invalidate();

		mt_isBackgroundChanged = true;
	}

	/**
	 * 세로축을 기준으로 배경 그림을 뒤집는다.
	 */
	private void flipVerticalBackground() {
		canvasView.backgroundBitmap = flipAcrossVerticalAxis(canvasView.backgroundBitmap);
		canvasView.invalidate();

		mt_isBackgroundChanged = true;
	}

	/**
	 * 배경 그림이 없으면 바로 갤러리를 열고, 있으면 다시 선택, 삭제, 회전, 반전 메뉴를 보여준다.
	 */
	private void showGalleryMenu() {

		// With no usable background, the button opens the picker directly; otherwise it shows the
		// menu to pick again, delete, rotate or flip.
		if (canvasView.backgroundBitmap == null || bitmapByteSize(canvasView.backgroundBitmap) <= 0) {
			startImagePick();
			return;
		}

		PopupMenu popupMenu = new PopupMenu(this, galleryButton);

		MenuInflater inflater = popupMenu.getMenuInflater();
		Menu menu = popupMenu.getMenu();

		inflater.inflate(R.menu.popup_menu_bgimage, menu);

		OnMenuItemClickListener listener = new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				int id = item.getItemId();

				if (id == R.id.item_pic_gallery) {
					startImagePick();
				} else if (id == R.id.item_pic_delete) {
					clearBackgroundImage();
				} else if (id == R.id.item_pic_rotate_left) {
					rotateBitmap(-90);
				} else if (id == R.id.item_pic_rotate_right) {
					rotateBitmap(90);
				} else if (id == R.id.item_pic_horizontal) {
					flipHorizontalBackground();
				} else if (id == R.id.item_pic_vertical) {
					flipVerticalBackground();
				} else {
					// Returning false for unknown items leaves them unhandled.
					return false;
				}

				return true;
			}
		};

		popupMenu.setOnMenuItemClickListener(listener);
		popupMenu.show();

	}

	/**
	 * 백그라운드를 모두 지워버린다. 캔버스 등 처리해준다.
	 */
	private void clearBackgroundImage() {
		// Deletes the cached file so the removed background is not loaded again when the activity
		// returns.
		deleteImageFile();
		canvasView.backgroundBitmap = null;
		canvasView.invalidate();
	}

	/**
	 * 저장한 파일들 확인시 시스템 파일 폴더를 연다. 만약 저장된 파일이 없을 경우는, 취소한다.
	 */
	private void openSavedFiles() {
		String directory_path = Environment.getExternalStorageDirectory().getPath();
		File file = new File(directory_path, "mextSketchbook");

		// listFiles returns null when the folder does not exist, and then the toast is shown
		// instead of the gallery.
		File list[] = file.listFiles();

		boolean exist = false;

		if (list != null) {
			for (File savedFile : list) {
				// Any single .png in the folder is enough to open the gallery view.
				if (savedFile.getName().endsWith(".png")) {
					exist = true;
					break;
				}
			}
		}

		if (exist) {
			openGalleryFolder();
		} else {
			Toast.makeText(MtMainActivity.this,
					R.string.str_toast_mt_saved_image_count,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 현재 그림을 앱 폴더에 PNG 파일로 저장한다.
	 * @param name 파일 이름
	 * @return 저장에 성공하면 참, 실패하면 거짓
	 */
	private boolean saveBitmapAs(String name) {
		boolean bitmapSaved = false;
		FileOutputStream fOut = null;

		String sdcard = Environment.getExternalStorageDirectory().toString();
		File file = new File(sdcard, "mextSketchbook");
		// The app folder is created on first save; if it is missing and cannot be made, the save
		// fails before anything is rendered.
		if (!file.exists() && !file.mkdir()) {
			return false;
		}

		// Renders at the size updateCanvasSize recorded when the save dialog opened.
		Bitmap bm = canvasView.renderBitmap(mt_canvas_width,
				mt_canvas_height);
		try {
			File myFile = new File(file, name);

			fOut = new FileOutputStream(myFile);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);

			// Asks the media scanner to index the new file so it appears in gallery apps.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { myFile.getAbsolutePath() }, null, null);

			bitmapSaved = true;
		} catch (Exception e) {
			// Any failure while opening or writing the file turns into false, which shows the
			// failure toast in the save dialog.
			bitmapSaved = false;
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
			}
		}

		return bitmapSaved;
	}

	/**
	 * 우측 도구 메뉴 동작 설정
	 */
	private void showMoreMenu() {

		// Uses MenuBuilder with MenuPopupHelper instead of PopupMenu so setForceShowIcon can show
		// the item icons.
		MenuBuilder popupMenu = new MenuBuilder(this);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.popup_menu_main, popupMenu);

		MenuPopupHelper menuHelper = new MenuPopupHelper(this, popupMenu, menuButton);
		menuHelper.setForceShowIcon(true);

		final String language = Locale.getDefault().toString();
		MenuItem kakao = popupMenu.findItem(R.id.item_main_kakao);

		// The share-to-messenger item shows only when the default locale string is exactly ko_KR.
		if (language.equals("ko_KR")) {
			kakao.setVisible(true);
		} else {
			kakao.setVisible(false);
		}

		MenuBuilder.Callback callback = new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

				switch (item.getItemId()) {
				case R.id.item_main_kakao:
					shareToKakaoAsync();
					break;

				case R.id.item_main_rate:
					openRatingPage();
					break;

				case R.id.item_main_filelist:
					openSavedFiles();
					break;
				case R.id.item_main_save:
					saveDrawing();
					break;
				case R.id.item_main_share:
					shareDrawingAsync();
					break;
				default:
					// Returning false leaves items this callback does not know unhandled.
					return false;
				}
				return true;
			}

			@Override
			public void onMenuModeChange(MenuBuilder arg0) {
			}
		};

		popupMenu.setCallback(callback);

		menuHelper.show();

	}

	private void handleAdCompletion() {
	}

	/**
	 * 진행 대화상자를 연다
	 */
	private void showProgress(String title, String message) {

		// Any progress dialog already showing is closed first, so only one progress dialog is ever
		// referenced.
		dismissProgress();

		mt_progressDialog = ProgressDialog.show(
				this,
				title,
				message,
				true);
	}

	/**
	 * Creates the non-cancelable ad dialog once and reuses it; one that is already showing is
	 * closed and shown again.
	 */
	private void showAdProgress() {

		if (mt_adProgressDialog == null) {
			mt_adProgressDialog = new ProgressDialog(this);
			mt_adProgressDialog.setCancelable(false);
			mt_adProgressDialog.setMessage(getString(R.string.str_ad_mt_loading));
		} else if (mt_adProgressDialog.isShowing()) {
			mt_adProgressDialog.dismiss();
		}

		mt_adProgressDialog.show();
	}

	/**
	 * 진행 대화상자를 닫는다
	 */
	private void dismissProgress() {
		// Only closes a dialog that is showing; the reference is kept, and showProgress replaces
		// it.
		if (mt_progressDialog != null && mt_progressDialog.isShowing()) {
			mt_progressDialog.dismiss();
		}
	}

	private void dismissAdProgress() {
		if (mt_adProgressDialog != null && mt_adProgressDialog.isShowing()) {
			mt_adProgressDialog.dismiss();
		}
	}

	/**
	 * 일시 정지된 시각(분 단위)을 저장한다.
	 */
	private void saveTimePaused() {
		// Stores whole minutes since the epoch; loadStoredTime compares against this value on the
		// next resume.
		long mt_timer = System.currentTimeMillis() / 1000 / 60;

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("mt_key_paused_time", mt_timer);
		editor.commit();
	}

	/**
	 * 일시 정지 후 120분 이상 지났으면 내비게이션과 배너를 다시 보여주고 전면 광고를 불러온다.
	 */
	private void loadStoredTime() {
		// Skipped on the first start so that launching the app does not count as returning from a
		// pause.
		if (mt_isFirstLaunch) {
			return;
		}
		long mt_timer = System.currentTimeMillis() / 1000 / 60;

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// A stored 0 means no pause time was recorded, so the long-pause branch is skipped.
		long paused_time = prefs.getLong("mt_key_paused_time", 0);

		long gap_mins = 0;

		if (paused_time != 0) {
			gap_mins = mt_timer - paused_time;
			// Example: paused at minute 1000 and resumed at minute 1130 gives a gap of 130, which
			// is at least 120, so the toolbar and banner are shown again, the leave flags are
			// cleared, and a new interstitial is requested.
			if (gap_mins >= 120) {
				navigationBar.setVisibility(View.VISIBLE);
				mt_bannerAd.setVisibility(View.VISIBLE);
				expandButton.setVisibility(View.GONE);

				mt_isOtherActivityStarted = false;
				mt_isAdRunning = false;
				mt_isFileSaving = false;

				loadInterstitial();

				handleAdCompletion();
			}
		}

		// The stored time is cleared after each check, so a single pause is measured only once.
		editor.putLong("mt_key_paused_time", 0);
		editor.commit();
	}

	/**
	 * 줌 모드 상태를 설정하고 버튼 표시를 바꾼다. 해제시 배율을 1로 되돌린다.
	 */
	private void setZoomMode(boolean state) {
		// Turning zoom off always resets the canvas scale to 1.0; turning it on leaves the scale
		// to whoever set it.
		if (state) {
			zoomButton.setBackgroundResource(R.drawable.menu_zoom_selected);
			zoomState = true;
		} else {
			zoomButton.setBackgroundResource(R.drawable.menu_zoom);
			zoomState = false;
			canvasView.setZoom(1.0f);
		}
	}

	/**
	 * 버튼 클릭 이벤트 처리기
	 */
	@Override
	public void onClick(View v) {
		// Sends each toolbar button to its handler; a view id with no case is ignored.
		switch (v.getId()) {

		case R.id.mt_btn_gallery:
			showGalleryMenu();
			break;

		case R.id.mt_btn_spoid:
			enableSpoid();
			break;

		case R.id.mt_btn_color:
			onColorButtonClick();
			break;

		case R.id.mt_btn_eraser:
			showEraserMenu();
			break;

		case R.id.mt_btn_pen:
			showPenMenu();
			break;

		case R.id.mt_btn_zoom:
			showZoomMenu();
			break;

		case R.id.mt_btn_new:

			confirmNewPage();
			break;

		case R.id.mt_btn_undo:
			undoStroke();
			break;

		case R.id.mt_btn_redo:
			redoStroke();
			break;

		case R.id.mt_btn_save:
			saveDrawing();
			break;

		case R.id.mt_btn_expand:

			toggleNavigationBar();
			break;

		case R.id.mt_btn_more:
			showMoreMenu();
			break;

		}

	}

	@Override
	protected void onDestroy() {
		// Writing 0 as the pause time means a later launch never measures a gap from a destroyed
		// session.
		super.onDestroy();

		mt_isActive = false;

		if (mt_bannerAd != null) {
			mt_bannerAd.destroy();
		}

		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.destroy(this);
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("mt_key_paused_time", 0);
		editor.commit();
	}

	/**
	 * 색상 버튼 클릭 시 색상 선택기를 연다
	 */
	private void onColorButtonClick() {
		showColorPicker();
	}

	/**
	 * 컬러 피커를 불러오는 함수
	 */
	private void showColorPicker() {
		ColorPickerDialog.Builder colorPicker =
				ColorPickerDialog.newBuilder();
		colorPicker.setDialogTitle(R.string.str_color_mt_picker_title);
		colorPicker.setSelectedButtonText(android.R.string.ok);
		colorPicker.setPresetsButtonText(R.string.str_color_mt_picker_preset_text);
		colorPicker.setCustomButtonText(R.string.str_color_mt_picker_custom_text);
		colorPicker.setDialogType(ColorPickerDialog.TYPE_PRESETS);
		colorPicker.setAllowPresets(true);
		// Id 0 is the value onColorSelected checks before applying the colour; the current pen
		// colour is the initial selection.
		colorPicker.setDialogId(0);
		colorPicker.setColor(mt_stroke_color);
		// The alpha slider is on, so the chosen colour can be partly transparent.
		colorPicker.setShowAlphaSlider(true);
		colorPicker.show(this);
	}

	/**
	 * 현재 작업 그림 실행취소
	 */
	private void undoStroke() {
		// The canvas reports the new counts through onDrawnCountChanged and onUndoneCountChanged,
		// which update the buttons and mark the paths dirty.
		canvasView.undo();
	}

	/**
	 * 현재 작업 그림 재실행
	 */
	private void redoStroke() {
		canvasView.redo();
	}

	/**
	 * 내비게이션 displaying / hiding 제어 애니메이션 설정
	 */
	private void toggleNavigationBar() {
		// Hiding plays the slide-up animation on both views and sets the bar to GONE only when it
		// ends, so it stays visible while it slides.
		if (navigationBar.getVisibility() == View.VISIBLE) {

			expandButton.setImageResource(R.drawable.navi_down_arrow);

			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_up_navi);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					navigationBar.setVisibility(View.GONE);
				}
			});

			navigationBar.startAnimation(anim);
			expandButton.startAnimation(anim);

		} else {

			// The bar must be visible before the slide-down starts, or the animation would have
			// nothing to show.
			navigationBar.setVisibility(View.VISIBLE);

			expandButton.setImageResource(R.drawable.navi_up_arrow);

			Animation animNavi = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_down_navi);
			Animation animExpand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_down_expand);

			animNavi.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			navigationBar.startAnimation(animNavi);
			expandButton.startAnimation(animExpand);

		}
	}

}
