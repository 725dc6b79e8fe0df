package com.brasalor.newdogneck.entity.enentbus

// 位置改变
class PositionChange
