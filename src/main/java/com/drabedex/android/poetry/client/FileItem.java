package com.drabedex.android.poetry.client;

/**
 * 上传请求中的文件参数
 */
public class FileItem {

}
