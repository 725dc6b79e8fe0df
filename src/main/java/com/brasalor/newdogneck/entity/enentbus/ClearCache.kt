package com.brasalor.newdogneck.entity.enentbus

// 清理缓存
class ClearCache
