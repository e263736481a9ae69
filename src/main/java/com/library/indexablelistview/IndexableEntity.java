package com.library.indexablelistview;

/**
 * 可索引的行：按 getIndexName() 的首字母分组
 */
public interface IndexableEntity {
    String getIndexName();
}
