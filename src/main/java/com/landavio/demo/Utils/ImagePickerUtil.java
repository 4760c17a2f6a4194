/*
 * Static helpers that open PictureSelector gallery or camera screens from the current top
 * activity. Every entry ends with forResult(PictureConfig.CHOOSE_REQUEST), so all results return
 * to that activity's onActivityResult under the same request code and cannot be told apart by code
 * alone. The gallery helpers all go through createPicker and differ only in media type, selection
 * mode and the original-image toggle; the camera helpers configure their own builders.
 */
package com.landavio.demo.Utils;

import com.blankj.utilcode.util.ActivityUtils;
import com.landavio.demo.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

public class ImagePickerUtil {

    public static void showImagePicker(int min,int max,boolean multiple,boolean originalImage) {
        createPicker(PictureMimeType.ofImage(),min,max,multiple,originalImage);
    }
    /**
     * Video picking is always single selection, without the original-image toggle.
     */
    public static void showVideoPicker(int min,int max) {
        createPicker(PictureMimeType.ofVideo(),min,max,false,false);
    }

    /**
     * Two overloads: this one always turns the original-image toggle off.
     */
    public static void showAllPicker(int min,int max,boolean multiple) {
        createPicker(PictureMimeType.ofAll(),min,max,multiple,false);
    }
    public static void showAllPicker(int min,int max,boolean multiple,boolean originalImage) {
        createPicker(PictureMimeType.ofAll(),min,max,multiple,originalImage);
    }
    /**
     * Type 0 captures a photo; any other value records video. Captures are compressed, with the 50
     * threshold passed to minimumCompressSize.
     */
    public static void openCamera(int type) {
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openCamera(type == 0?PictureMimeType.ofImage():PictureMimeType.ofVideo())
                .imageFormat("image/png")// 拍照保存图片格式
                .isEnableCrop(false)// 是否裁剪 true or false
                .isCompress(true)// 是否压缩 true or false
                .minimumCompressSize(50)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
    /**
     * The time argument is the recording limit in seconds, handed to recordVideoSecond.
     */
    public static void openCameraForVideo(int time) {
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openCamera(PictureMimeType.ofVideo())
                .recordVideoSecond(time)
                .videoQuality(1)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    /**
     * minSelectNum and maxSize go straight to the library. isSingleDirectReturn is derived from
     * maxSize alone, so a max of 1 returns on the first tap even when multiple is true; with a max
     * of 9 the user confirms the selection. Videos are limited to between 1 and 300 seconds, and
     * the in-picker camera button is hidden.
     */
    private static void createPicker(int type,int minSelectNum,int maxSize,boolean multiple,boolean originalImage) {
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openGallery(type)// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isOriginalImageControl(originalImage)//启用原图选择标签
                .imageEngine(GlideEngine.createGlideEngine())//加载图片
                .maxSelectNum(maxSize)// 最大图片选择数量
                .minSelectNum(minSelectNum)// 最小选择数量
                .selectionMode(multiple ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)// 2 多选 or 1 单选
                .isSingleDirectReturn(maxSize <= 1) //单选模式下是否直接返回
                .imageSpanCount(4)// 每行显示个数
                .isAndroidQTransform(true)
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isCamera(false)// 是否显示拍照按钮
                .imageFormat("image/png")// 拍照保存图片格式
                .isEnableCrop(false)// 是否裁剪 true or false
                .isCompress(false)// 是否压缩 true or false
                .minimumCompressSize(50)// 小于50kb的图片不压缩
                .isGif(false)// 是否显示gif图片
                .isPreviewEggs(true)
                .videoMaxSecond(5 * 60)// 选择视频最大时长
                .videoMinSecond(1)// 选择视频最小时长
                .videoQuality(1)// 视频质量 0 or 1
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }
}
