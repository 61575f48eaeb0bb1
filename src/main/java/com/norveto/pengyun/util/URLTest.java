package com.norveto.pengyun.util;

/**
 * Kept by the detail page (BaseDetailActivity.urlTest); no member of it is used yet.
 */
public class URLTest {
}
