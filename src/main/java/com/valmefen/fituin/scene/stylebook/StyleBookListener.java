package com.valmefen.fituin.scene.stylebook;

import com.valmefen.fituin.bean.Brand;
import com.valmefen.fituin.bean.StyleBook;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * Callbacks from StyleBookCell. onStyleBookSelected comes from layer 1 and onCloseRequested from
 * layer 2.
 */
public interface StyleBookListener {

	// 닫기 애니메이션이 끝난 뒤 호출된다
	void onStyleBookItemClick(SpriteNode node, StyleBook book);

	// StyleBookScene 닫기를 요청함
	void onCloseRequested(SpriteNode node);

	// 왼쪽 버튼을 선택했을 때
	void onStyleBookSelected(StyleBook book);

	// 브랜드를 클릭했을 때
	void onBrandSelected(Brand brand);

}
