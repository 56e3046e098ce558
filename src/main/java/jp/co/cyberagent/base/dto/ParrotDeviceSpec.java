package jp.co.cyberagent.base.dto;

/**
 * The device model and OS a device registers or updates with.
 */
public class ParrotDeviceSpec {
    public Model model = new Model();
    public Os os = new Os();

    public static class Model {
        public String name;
    }

    public static class Os {
        public String name;
        public String version;
    }
}
