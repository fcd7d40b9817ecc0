package com.example.xcaller.storage;

/**
 * 空白存储文件
 */
class EmptyStorage {
}
