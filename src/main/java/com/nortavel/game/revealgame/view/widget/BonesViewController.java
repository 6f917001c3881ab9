/*
 * Links a board drawn by GLSurf to touch input and to game updates. Board, last-card and turn
 * updates are queued through updateEvent and played one by one, each after the previous event's
 * delay. A horizontal drag across one row becomes a list of column indexes. On release, the
 * listener receives reveal only when canMakeMove holds, the drag starts from an edge by
 * RulesKt.isFromEdge, and it covers an unrevealed card. Row and column counts and lastBoneBoard
 * come from the last applied board.
 */
package com.nortavel.game.revealgame.view.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Pair;
import android.util.TypedValue;

import com.nortavel.game.revealgame.engine.helper.RulesKt;
import com.nortavel.game.revealgame.model.Board;
import com.nortavel.game.revealgame.view.CardsActionListener;
import com.nortavel.game.revealgame.view.GameBoardSuperActivity;
import com.nortavel.game.revealgame.view.opengl.GLSurf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BonesViewController {

	private static final String TAG = "BonesViewController";

	private boolean startTouchLeft;
	private float start_x, start_y;
	private GLSurf drawingView;
	private Board lastBoneBoard = new Board();
	int boardRowCount, boardColumnCount;
	private GameBoardSuperActivity gameBoardSuperActivity;
	/**
	 * Pending updates in arrival order; only updateBoardBuffer removes them.
	 */
	private Queue<EventUpdate> eventBuffer = new LinkedList<>();
	/**
	 * True from the moment an event is applied until a drain finds the queue empty. While it is
	 * true, canMakeMove is false and updateEvent only enqueues.
	 */
	private boolean bufferBlock = false;
	private boolean isPlayerTurn= false;
	/**
	 * Set when a reveal is sent and cleared by the next applied board, so each board allows at
	 * most one reveal.
	 */
	private boolean playerMadeMove = false;

	private CardsActionListener cardsActionListener;

	/**
	 * A single thread, so scheduled drains never overlap.
	 */
	private ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);


	/**
	 * getDelay is the wait in seconds, cut to an int, before the next queued event is applied.
	 */
	interface EventUpdate {
		float getDelay();
		void update();
	}

	/**
	 * Marks the last changed card, then runs the optional callback. An exception from the callback
	 * is printed and the queue keeps going.
	 */
	class UpdateLastCardEvent implements EventUpdate {
        int row, column;
        Callable<Void> func;

        UpdateLastCardEvent(int row, int column) {
            this.row = row;
            this.column = column;
        }

        UpdateLastCardEvent(int row, int column, Callable<Void> func) {
            this.row = row;
            this.column = column;
            this.func = func;
        }

        @Override
        public void update() {
            drawingView.updateLastCard(this.row, this.column);
            if (this.func != null) {
                try {
                    this.func.call();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public float getDelay() {
            return 1;
        }
    }


	class UpdateBoardEvent implements EventUpdate {

        Board board;

        UpdateBoardEvent(Board board) {
            this.board = board;
        }

        @Override
        public void update() {
            // unselect before update
			unselectAllCards();
			updateBoardNoBuff(this.board);
        }

        @Override
        public float getDelay() {
            return 1;
        }



    }

	/**
	 * A delay of zero lets the next queued event follow at once. The activity shows both flags,
	 * but only you decides whether this player may move.
	 */
	class UpdateTurnEvent implements EventUpdate {
		boolean you;
		boolean opponent;

		UpdateTurnEvent(boolean you, boolean opponent) {
			this.you = you;
			this.opponent = opponent;
		}

		@Override
		public void update() {

			gameBoardSuperActivity.updateTurn(this.you, opponent);
			setPlayerTurn(you);
		}

		@Override
		public float getDelay() {
			return 0;
		}
	}

	public BonesViewController(GLSurf drawingView, CardsActionListener cardsActionListener, GameBoardSuperActivity gameBoardSuperActivity) {
		this.drawingView = drawingView;

		this.gameBoardSuperActivity = gameBoardSuperActivity;
		this.cardsActionListener = cardsActionListener;
		// An idle executor lets its thread end, so a controller left by its screen keeps none.
		exec.setKeepAliveTime(1, TimeUnit.SECONDS);
		exec.allowCoreThreadTimeOut(true);

		this.drawingView.setOnTouchMoveListener(new GLSurf.OnTouchMoveListener() {
			@Override
			public void onTouchDown(GLSurfaceView gl, float x, float y) {
				// Records which half of the view the press began in and the press position.
				// start_x anchors the column range in getSelected.
				if ((x / gl.getWidth()) <0.5) {
					startTouchLeft = true;
				} else {
					startTouchLeft = false;
				}

				start_x = x;
				start_y = y;
			}

			@Override
			public void onTouchMove(GLSurfaceView gl, float x, float y) {
			    // While a move is allowed, highlights the columns the drag covers on its row and
			    // flags whether the drag starts from an edge.
			    if (canMakeMove()) {

			    	Pair<Integer, int[]> indexToUpdate = BonesViewController.this.getSelected(gl.getWidth(), gl.getHeight(), x, y);
			    	boolean fromEdge = RulesKt.isFromEdge(lastBoneBoard, indexToUpdate.first, indexToUpdate.second);

			    	drawingView.updateSelection(indexToUpdate.first, indexToUpdate.second, fromEdge);
                }
			}

			@Override
			public void onTouchUp(GLSurfaceView gl, float x, float y) {

				// Held like the queue drain on the executor thread, so a board update cannot come
				// between the checks and the move flag.
				if (cardsActionListener != null) synchronized (BonesViewController.this) {
				    // change to board space
                    Pair<Integer, int[]> indexToUpdate = BonesViewController.this.getSelected(gl.getWidth(), gl.getHeight(), x, y);
                    boolean fromEdge = RulesKt.isFromEdge(lastBoneBoard, indexToUpdate.first, indexToUpdate.second);

					if (canMakeMove() && indexToUpdate.second.length > 0 && fromEdge && isAnyCardToReveal(indexToUpdate.first, indexToUpdate.second)) {
						cardsActionListener.reveal(indexToUpdate.first, indexToUpdate.second);

						playerMadeMove = true;
					} else {
                        // A release that sends no reveal clears the highlight. After a move
                        // already made on this board, the highlight stays until the next board
                        // update unselects it.
                        if (!playerMadeMove) {
                            unselectAllCards();
                        }
                    }
                }



			}
		});
	}

	/**
	 * True when at least one listed column on the row holds a card not yet revealed. An empty list
	 * or a board without size gives false.
	 */
	private boolean isAnyCardToReveal(Integer row, int[] indexes) {
		if (lastBoneBoard == null || boardRowCount == 0 || boardColumnCount == 0) {
			return false;
		}

		for (Integer ind: indexes) {
			if (lastBoneBoard.getCard(row, ind) != null && !lastBoneBoard.getCard(row, ind).isRevealed()) {
				return true;
			}
		}

		return false;
	}

	private void unselectAllCards() {
        drawingView.updateSelection(0, null,false);
    }

	private boolean canMakeMove() {
		return !this.bufferBlock && this.isPlayerTurn && !this.playerMadeMove;
	}

	/**
     * This method converts dp unit to equivalent device specific value in pixels.
     *
     * @param dp A value in dp (Device independent pixels)
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent Pixels equivalent to dp depending on Device
     */
    public static int convertDpToPixels(float dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

	/**
	 * Removes a 32 dp margin from every side before mapping, so a point at the margin's inner edge
	 * maps to board coordinate zero. Rows and columns out of range are then filtered out.
	 */
	private Pair<Integer, int[]> getSelected(int width, int height, float x, float y) {
    	int MARGIN_IN_DP = 32;

        int MARGIN_IN_PX = convertDpToPixels(MARGIN_IN_DP, gameBoardSuperActivity);


		return filterOutOfBounds(this.getSelectedWithoutMargin(width - MARGIN_IN_PX * 2, height - MARGIN_IN_PX * 2, x- MARGIN_IN_PX, y- MARGIN_IN_PX, start_x - MARGIN_IN_PX), boardRowCount, boardColumnCount);
	}

	private Pair<Integer, int[]> getSelectedWithoutMargin(int width, int height, float x, float y, float start_x) {
    	int row, columnIndexes[];
        // Without a board, returns row 0 and no columns.
        if (!(boardRowCount >= 1 && boardColumnCount >= 1)) {
            return new Pair<>(0, new int[]{});
        }

		// Row is the height fraction times the row count: height 800, 4 rows and y 450 give row 2.
		row = (int) ((y / height) * boardRowCount);


		float block_width = width / boardColumnCount;
		float block_half_width = block_width / 2;

		boolean goLeft;

		if (start_x > x) {
			goLeft = true;
		} else {
			goLeft = false;
		}

        float minX = Math.min(start_x, x);
        float maxX = Math.max(start_x, x);

        List<Integer> indexesList = new ArrayList<>();

		for (int i = 0; i < boardColumnCount; i++) {
			float centerX = block_width * i + block_half_width;

			// Keeps columns whose center lies strictly between the press x and the current x. With
			// width 1000 and 4 columns the centers are 125, 375, 625 and 875, so a drag from 100
			// to 400 selects 0 and 1.
			if ((minX < centerX) && (centerX < maxX)) {
				indexesList.add(i);
			}

		}

		// A right-to-left drag reverses the list, so indexes run in drag direction: from 400 to
		// 100 gives 1, 0.
		if (goLeft) {
			Collections.reverse(indexesList);
		}

		columnIndexes = new int[indexesList.size()];
        for (int ii = 0; ii < columnIndexes.length; ii++) {
            columnIndexes[ii] = indexesList.get(ii);
        }



		return new Pair<>(row, columnIndexes);
	}

	/**
	 * Reverse of getSelected: the pixel center of a column, with the margin added back.
	 */
	public int getX(int col, int width) {
        int MARGIN_IN_DP = 32;
        int MARGIN_IN_PX = convertDpToPixels(MARGIN_IN_DP,  gameBoardSuperActivity);


        return getXWithoutMargin(col, width- MARGIN_IN_PX * 2) + MARGIN_IN_PX;
    }

    public int getY(int row, int height) {
        int MARGIN_IN_DP = 32;
        int MARGIN_IN_PX = convertDpToPixels(MARGIN_IN_DP, gameBoardSuperActivity);

        return getYWithoutMargin(row, height- MARGIN_IN_PX * 2) + MARGIN_IN_PX;
    }

	/**
	 * Center of column col. Width 1000 with 4 columns gives 250 * col + 125.
	 */
	public int getXWithoutMargin(int col, int width) {
		float block_width = width / boardColumnCount;
		float block_half_width = block_width / 2;

		return (int) ((block_width * col) + block_half_width);
	}

	public int getYWithoutMargin(int row, int height) {
		float block_height = height / boardRowCount;
		float block_half_height = block_height / 2;

		return (int) ((block_height * row) + block_half_height);
	}

	/**
	 * Returns row 0 with no columns when the row is outside the board. Otherwise it keeps, in
	 * order, the column indexes that pass the bound check.
	 */
	private Pair<Integer, int[]> filterOutOfBounds(Pair<Integer, int[]> selectedWithoutMargin, int boardRowCount, int boardColumnCount) {
        int index[];
        if (selectedWithoutMargin.first < 0 || !(selectedWithoutMargin.first < boardRowCount)) {
            return new Pair<>(0, new int[]{});
        }

        List<Integer> indexesList = new ArrayList<>();
        for (int i: selectedWithoutMargin.second) {
            if (i >= 0 && i <= boardColumnCount) {
                indexesList.add(i);
            }
        }

        index = new int[indexesList.size()];
        for (int ii = 0; ii < index.length; ii++) {
            index[ii] = indexesList.get(ii);
        }

        return new Pair<>(selectedWithoutMargin.first, index);
    }

	public void updateBoard(Board boneBoard) {
		this.updateEvent(new UpdateBoardEvent(boneBoard));
	}

	public void updateLastCard(int row, int column) {
		this.updateEvent(new UpdateLastCardEvent(row, column));
	}

	public void updateTurn(boolean you, boolean opponent) {
	    this.updateEvent(new UpdateTurnEvent(you, opponent));
	}

	public void updateLastCard(int row, int column, Callable<Void> function) {
		this.updateEvent(new UpdateLastCardEvent(row, column, function));
	}

	/**
	 * Synchronized with the drain, so adding an event and testing bufferBlock happen together.
	 * When no drain is running, the event is applied at once on the caller's thread.
	 */
	public synchronized void updateEvent(EventUpdate eventUpdate) {
		this.eventBuffer.add(eventUpdate);

		if (!this.bufferBlock) {
			this.updateBoardBuffer();
		}

	}

	/**
	 * Applies one event and schedules itself after that event's delay. The run that finds the
	 * queue empty clears bufferBlock and ends the chain. For example, a board and then a turn
	 * event: the board applies now, the turn one second later, and the unblock follows at once.
	 */
	private synchronized void updateBoardBuffer() {
		this.bufferBlock = true;

		if (eventBuffer.isEmpty()) {
			this.bufferBlock = false;
		} else {

			EventUpdate event = eventBuffer.remove();

			event.update();

			exec.schedule(new Runnable() {
				public synchronized void run() {
					updateBoardBuffer();
				}
			}, (int) (event.getDelay()), TimeUnit.SECONDS);
		}
	}


	/**
	 * Reached only through UpdateBoardEvent. Clears playerMadeMove and keeps the board and its
	 * size for hit tests.
	 */
	private void updateBoardNoBuff(Board boneBoard) {
		this.playerMadeMove = false;

	    boardRowCount = boneBoard.getRows();
		boardColumnCount = boneBoard.getColumns();
		lastBoneBoard = boneBoard;

		drawingView.updateBoard(boneBoard);
	}

	/**
	 * Sets the flag directly, outside the queue. UpdateTurnEvent also calls it when that event is
	 * applied.
	 */
	public void setPlayerTurn(boolean playerTurn) {
		this.isPlayerTurn = playerTurn;
	}
}
