package com.prilelin.android.app.activity;

/**
 * A writer's article, shown by the news detail screen: an Article is a news item with its author.
 */
public class ActivityArticleDetail extends ActivityNewsDetail {
}
