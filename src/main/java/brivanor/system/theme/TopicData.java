package brivanor.system.theme;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The topics the home list shows. "video" and "3d" are categories, the rest topics with a
 * "topic_" + name string.
 */
public class TopicData {
    public static final List<String> TOPICS =
            Collections.unmodifiableList(Arrays.asList("video", "3d", "love", "city"));
}
