package com.brasalor.newdogneck.entity.enentbus

// 移动到地图Fragment
class Move2MapFragment2
