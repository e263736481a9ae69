package com.library.indexablelistview;

/**
 * 列表顶部的额外分组（当前未使用，传空数组）
 */
public class IndexHeaderEntity {
}
