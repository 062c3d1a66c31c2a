/*
 * Makes an Android Path survive Java serialization by recording every moveTo, lineTo and quadTo
 * call as an action object alongside the native drawing. Path itself does not implement
 * Serializable, so its geometry is never written to the stream; only the recorded action list is.
 * On reading, readObject restores that list and replays it through the superclass methods to
 * rebuild the geometry. Calls made through any other Path method are drawn but not recorded, so
 * they do not survive a round trip.
 */
package com.welrirel.sketchbook;

import android.graphics.Path;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class MtCustomPath extends Path implements Serializable {

    /**
     * Must stay unchanged for previously written streams to stay readable; a different value makes
     * reading them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 300939220743344489L;

    //  Members
    private ArrayList<PathAction> m_actions = new ArrayList<>();

    //  Is call readObject?
    static public boolean m_IsCallReadObject = false;

    //  Constructor
    public MtCustomPath(){
        super();
    }

    //  Read object
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        m_IsCallReadObject = true;
        in.defaultReadObject();

        // Must come after defaultReadObject, because until then m_actions has not been read from
        // the stream.
        drawingThisPath();
    }

    // Recorded path operation, replayed after deserialization
    public interface PathAction {
        enum ActionType {
            LINE_TO, MOVE_TO, QUAD_TO
        };

        float getAnchorX();
        float getAnchorY();
        float getCtrlX();
        float getCtrlY();
        float getX();
        float getY();
        ActionType getType();
    }

    // Line action
    public class LineAction implements PathAction, Serializable {
        private float x;
        private float y;

        public LineAction(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getAnchorX() {
            return this.x;
        }

        public float getAnchorY() {
            return this.y;
        }

        public float getCtrlX() {
            return this.x;
        }

        public float getCtrlY() {
            return this.y;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        public ActionType getType() {
            return ActionType.LINE_TO;
        }
    }

    // Move action
    public class MoveAction implements PathAction, Serializable {
        private float x;
        private float y;

        public MoveAction(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getAnchorX() {
            return this.x;
        }

        public float getAnchorY() {
            return this.y;
        }

        public float getCtrlX() {
            return this.x;
        }

        public float getCtrlY() {
            return this.y;
        }

        public float getX() {
            return this.x;
        }

        public float getY() {
            return this.y;
        }

        public ActionType getType() {
            return ActionType.MOVE_TO;
        }
    }

    // Quad action
    public class QuadAction implements PathAction, Serializable {
        /**
         * Keeps the two point arguments of quadTo in call order; getX and getY return the first
         * pair.
         */
        private float x1;
        private float y1;
        private float x2;
        private float y2;

        public QuadAction(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public float getAnchorX() {
            return this.x1;
        }

        public float getAnchorY() {
            return this.y1;
        }

        public float getCtrlX() {
            return this.x2;
        }

        public float getCtrlY() {
            return this.y2;
        }

        public float getX() {
            return this.x1;
        }

        public float getY() {
            return this.y1;
        }

        public ActionType getType() {
            return ActionType.QUAD_TO;
        }
    }

    //  Line to
    @Override
    public void lineTo(float x, float y) {
        m_actions.add(new LineAction(x, y));
        super.lineTo(x, y);
    }

    //  Quad to
    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        m_actions.add(new QuadAction(x1, y1, x2, y2));
        super.quadTo(x1, y1, x2, y2);
    }

    //  Move to
    @Override
    public void moveTo(float x, float y) {
        m_actions.add(new MoveAction(x, y));
        super.moveTo(x, y);
    }

    //  drawing this path
    private void drawingThisPath() {
        // Calls super rather than the overrides so that replaying does not append the same actions
        // to m_actions a second time.
        for (PathAction action : m_actions) {

            if (action.getType().equals(PathAction.ActionType.MOVE_TO)) {
                super.moveTo(action.getX(), action.getY());
            } else if (action.getType().equals(PathAction.ActionType.LINE_TO)) {
                super.lineTo(action.getX(), action.getY());
            } else if (action.getType().equals(PathAction.ActionType.QUAD_TO)) {
                // Passes the stored pairs back in their original argument order, so the replayed
                // curve matches the recorded quadTo call.
                super.quadTo(action.getAnchorX(), action.getAnchorY(), action.getCtrlX(), action.getCtrlY());
            }
        }
    }
}
