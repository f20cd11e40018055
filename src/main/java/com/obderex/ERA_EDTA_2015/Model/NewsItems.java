package com.obderex.ERA_EDTA_2015.Model;

import java.util.ArrayList;

/**
 * This is a helper class to store a list of NewsItem objects
 */
public class NewsItems extends ArrayList<NewsItem>
{
}
