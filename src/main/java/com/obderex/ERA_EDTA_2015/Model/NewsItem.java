package com.obderex.ERA_EDTA_2015.Model;

/**
 * One item of the news feed; NewsItems holds a list of them. No code reads its members (the
 * news screen keeps its rows as maps of title, link and pubDate).
 */
public class NewsItem {

	/**
	 * No fields; an instance carries no data.
	 */
	public NewsItem() {

	}

}
