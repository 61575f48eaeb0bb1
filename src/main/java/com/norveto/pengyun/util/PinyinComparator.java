package com.norveto.pengyun.util;

import com.norveto.pengyun.bean.CityBean;

import java.util.Comparator;

/**
 * Orders cities by sort letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<CityBean> {

	@Override
	public int compare(CityBean o1, CityBean o2) {
		String l1 = o1.getSortLetters(), l2 = o2.getSortLetters();
		if (l1.equals(l2))
			return 0;
		if ("#".equals(l1))
			return 1;
		if ("#".equals(l2))
			return -1;
		return l1.compareTo(l2);
	}
}
