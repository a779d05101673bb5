/*
 * Static tables of the eleven face drawables f000 to f010, filled once when the class loads.
 * iconList keeps them in index order, and iconMap finds one by name. The names are the tag values
 * that CustomEditText writes into face tags and looks up when drawing them; a name not in the map
 * gets null from iconMap.
 */
package com.evdazo.voc.utils.view;

import com.evdazo.voc.R;

import java.util.Hashtable;
import java.util.Vector;

public class FaceIcon {
	public static Vector<Integer> iconList = new Vector<Integer>();
	public static Hashtable<String,Integer> iconMap;
	
	static{
		iconList.clear();
		iconList.add(R.drawable.f000);
		iconList.add(R.drawable.f001);
		iconList.add(R.drawable.f002);
		iconList.add(R.drawable.f003);
		iconList.add(R.drawable.f004);
		iconList.add(R.drawable.f005);
		iconList.add(R.drawable.f006);
		iconList.add(R.drawable.f007);
		iconList.add(R.drawable.f008);
		iconList.add(R.drawable.f009);
		iconList.add(R.drawable.f010);
		
		iconMap = new Hashtable<String,Integer>();
		iconMap.put("f000", R.drawable.f000);
		iconMap.put("f001", R.drawable.f001);
		iconMap.put("f002", R.drawable.f002);
		iconMap.put("f003", R.drawable.f003);
		iconMap.put("f004", R.drawable.f004);
		iconMap.put("f005", R.drawable.f005);
		iconMap.put("f006", R.drawable.f006);
		iconMap.put("f007", R.drawable.f007);
		iconMap.put("f008", R.drawable.f008);
		iconMap.put("f009", R.drawable.f009);
		iconMap.put("f010", R.drawable.f010);
		
	}
}
