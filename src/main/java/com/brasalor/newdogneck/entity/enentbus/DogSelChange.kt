package com.brasalor.newdogneck.entity.enentbus

// 选中的狗改变
data class DogSelChange(val position: Int)
