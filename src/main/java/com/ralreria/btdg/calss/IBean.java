package com.ralreria.btdg.calss;

import android.os.Parcelable;

/**
 * 
 * @类功能说明：血压计数据帧（FD FD 类型 数据 0D 0A）解析出的对象，经 Bundle "bean" 传递
 */
public interface IBean extends Parcelable {
}
