package camera3;

/**
 * 摄像头信息：摄像头ID、镜头类型、组合类型
 *
 */
public class CameraInfo
{
    /**
     * 相机ID
     */
    public String cameraId;
    
    /**
     * 镜头类型
     */
    public int    lensType;
    
    /**
     * 摄像头组合类型（111、222 等）
     */
    public int kind;
}
