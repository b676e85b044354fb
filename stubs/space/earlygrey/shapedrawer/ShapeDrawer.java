// Stand-in for the shapedrawer library's ShapeDrawer: draws shapes through a Batch with a
// one-pixel TextureRegion. The game only makes one, so this keeps what it is made with.
package space.earlygrey.shapedrawer;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ShapeDrawer {
    private final Batch batch;
    private final TextureRegion region;

    public ShapeDrawer(Batch batch, TextureRegion region) {
        this.batch = batch;
        this.region = region;
    }
}
