package com.valmefen.fituin.scene.fitting;

import com.valmefen.fituin.bean.Product;
import com.valmefen.mcgraphics.sprite.Sprite;
import com.valmefen.mcgraphics.view.SpriteNode;

/**
 * 피팅 UI 객체들의 이벤트 리스너.
 */
public interface FittingListener {
	/**
	 * 아이템 버튼을 길게 눌렀다.
	 */
	public void onItemLongPressed();
	
	/**
	 * 착용 아이템 버튼을 클릭 하였다.
	 * @param button 아이템 버튼.
	 * @param product 아이템 정보.
	 */
	public void onItemTapped(SpriteNode button, Product product);
	
	/**
	 * 아이템을 캐릭터에 선택하여 장착하였다.
	 * @param button 아이템 버튼.
	 * @param product 아이템 정보.
	 * @param sprite 선택된 이미지 리소스.
	 */
	public void onItemSelected(SpriteNode button, Product product, Sprite sprite);
	
	/**
	 * 아이템을 캐릭터에 바로 장착하였다.
	 * @param index 아이템 목록인덱스.
	 * @param button 아이템 버튼.
	 * @param product 아이템 정보.
	 * @param sprite 선택된 이미지 리소스.
	 */
	public void onItemBound(int index, SpriteNode button, Product product, Sprite sprite);
	
	/**
	 * 아이템 삭제 효과가 끝났다.
	 * @param button 아이템 버튼.
	 * @param product 아이템 정보.
	 * @param sprite 선택된 이미지 리소스.
	 */
	public void onItemReleased(SpriteNode button, Product product, Sprite sprite);
	
	/**
	 * 아이템을 삭제했다.
	 * @param button 아이템 버튼.
	 */
	public void onItemRemoved(SpriteNode button);
	
	/**
	 * 아이템이 코디에 장착되었는지 아닌지 리턴한다. 
	 * @param p Product.
	 * @return true면 착용 아이템, false는 아니다.
	 */
	public boolean isItemEquipped(Product p);
}
