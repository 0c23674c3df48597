package com.galdeto.bbyclient.videorecoder;

import com.galdeto.bbyclient.jygy.RecordVideoActivity;

/**
 * 录像页。录制、限时30秒和返回结果都由 RecordVideoActivity 完成：
 * RESULT_OK，"path" 为视频，"imagePath" 为第一帧缩略图
 */
public class FFmpegRecorderActivity extends RecordVideoActivity {
}
