package com.valmefen.fituin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valmefen.fituin.fitting.SnapshotEditText;
import com.valmefen.fituin.scene.camera.PreviewSurfaceView;
import com.valmefen.fituin.scene.fitting.FittingRoomScene;
import com.valmefen.mcgraphics.SceneRenderer;
import com.valmefen.mcgraphics.SceneSurfaceView;
import com.valmefen.mcgraphics.view.SceneArgs;

/**
 * The launcher. Its whole screen is the GL scene view; the camera preview surface and the text
 * field the scenes share sit beside it. The fitting room is the root scene.
 */
public class FituinActivity extends BaseActivity {
	private SceneSurfaceView sceneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout root = new FrameLayout(this);
		sceneView = new SceneSurfaceView(this);
		SceneRenderer renderer = sceneView.getRenderer();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		renderer.setScreenSize(metrics.widthPixels, metrics.heightPixels);

		PreviewSurfaceView preview = new PreviewSurfaceView(this);
		renderer.setCamera(preview);

		// Kept laid out but invisible: the profile scene snapshots it at its laid-out size.
		SnapshotEditText editText = new SnapshotEditText(renderer);
		editText.setVisibility(View.INVISIBLE);
		renderer.setEditText(editText);

		root.addView(preview);
		root.addView(sceneView);
		root.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		sceneView.pushScene(new FittingRoomScene(renderer, new SceneArgs()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		sceneView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sceneView.onResume();
	}

	@Override
	public void onBackPressed() {
		sceneView.goBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sceneView.getRenderer().onActivityResult(requestCode, resultCode, data);
	}
}
