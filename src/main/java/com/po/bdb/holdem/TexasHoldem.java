/*
 * Runs one no-limit Texas Hold'em table as a state machine driven by calls from outside. Players
 * are seated with setPlayer, startRound posts the blinds and deals, and then fold, call and bet
 * act for whichever seat is current. Each action goes through updateGameState, which either passes
 * the turn on, opens the next street, runs the board out when no more betting is possible, or ends
 * the hand with showdown or an uncontested win. Every step is reported as a GameEvent to the
 * optional listener, and any bet event is also filed in a per-street history.
 */
package com.po.bdb.holdem;

import com.po.bdb.events.AbstractBet;
import com.po.bdb.events.BB;
import com.po.bdb.events.Bet;
import com.po.bdb.events.Button;
import com.po.bdb.events.Call;
import com.po.bdb.events.Flop;
import com.po.bdb.events.Fold;
import com.po.bdb.events.GameEnd;
import com.po.bdb.events.GameEvent;
import com.po.bdb.events.GameStart;
import com.po.bdb.events.Joined;
import com.po.bdb.events.Left;
import com.po.bdb.events.PlayerStack;
import com.po.bdb.events.PlayerTurn;
import com.po.bdb.events.Returned;
import com.po.bdb.events.River;
import com.po.bdb.events.SB;
import com.po.bdb.events.Showdown;
import com.po.bdb.events.Sitin;
import com.po.bdb.events.Sitout;
import com.po.bdb.events.Turn;
import com.po.bdb.events.Win;
import com.po.bdb.utils.RandomPlus;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class TexasHoldem {
  /**
   * Marks a seat with no position this round; startRound resets every seat to it, and the backward
   * position walk stops at the first seat that no longer holds it.
   */
  static final int NO_POSITION = -100;
  private static final BigInteger TWO = BigInteger.valueOf(2);

  public enum PlayerStateInHand {
    ACTIVELY_PLAYING, FOLDED, ALLIN
  }

  public enum PlayerStateInTable {
    WAITING_TO_PLAY, PLAYING, SITTINGOUT, LEAVING
  }

  public enum GameState {
    WAITING_PLAYERS, DEALING, PREFLOP, FLOP, TURN, RIVER, SHOWDOWN, ROUND_FINISHED
  }

  /**
   * Street and pot amounts: maxBet is the highest betAmount of any seat on the current street,
   * minRaiseSize is the smallest raise increment now allowed, and pot holds every chip put in this
   * hand.
   */
  BigInteger sb = BigInteger.ZERO;
  BigInteger bb = BigInteger.ZERO;
  BigInteger pot = BigInteger.ZERO;
  BigInteger minRaiseSize = BigInteger.ZERO;
  BigInteger maxBet = BigInteger.ZERO;
  Seat[] seats;
  int handId;
  int playerCount;
  Card[] board;
  GameState gameState;
  /**
   * Indexed 0 to 3 for preflop, flop, turn and river, as filled by addBetHistory.
   */
  List<List<AbstractBet>> betHistory;
  Seat currentPlayer;
  Seat sbSeat;
  Seat bbSeat;
  Seat buttonSeat;
  /**
   * The street closes when the seat that has just acted is this one; it is set when a street opens
   * and again after each raise.
   */
  Seat lastToActSeat;
  GameEventListener listener;
  /**
   * One-shot deck overrides read and cleared by setNewDeck; at most one of them is set at a time.
   */
  List<Card> fixedDeck;
  Long nextSeed;

  public TexasHoldem(final int numPlayers) {
    this.seats = new Seat[numPlayers];
    setDefaults();
  }

  /**
   * Empties every seat and resets the hand counter, board, bet history, button and stakes. The
   * default stakes of 10 give bb 10 and sb 5.
   */
  public void setDefaults() {
    for (var i = 0; i < this.seats.length; i++) {
      this.seats[i] = new Seat();
      this.seats[i].empty = true;
      this.seats[i].seatIndex = i;
    }
    this.handId = 0;
    this.board = new Card[5];
    // One list of bets per street: PREFLOP, FLOP, TURN, RIVER
    this.betHistory = new ArrayList<>();
    for (var i = 0; i < 4; i++) {
      this.betHistory.add(new ArrayList<>());
    }

    this.playerCount = 0;
    this.buttonSeat = null;

    this.gameState = GameState.WAITING_PLAYERS;
    this.currentPlayer = null;
    this.minPlayers = 2;
    setStakes(BigInteger.TEN);
  }

  public void setListener(final GameEventListener listener) {
    this.listener = listener;
  }

  public int getNumSeats() {
    return this.seats.length;
  }

  public Card[] getBoard() {
    return this.board;
  }

  /**
   * Fills the seat without dealing it in: stateInHand stays null until startRound turns
   * WAITING_TO_PLAY into PLAYING.
   */
  public void setPlayer(
      final int seatNum,
      final String player,
      final BigInteger stack) {
    var seat = this.seats[seatNum];
    seat.empty = false;
    seat.setStack(stack);
    seat.setPlayer(player);
    seat.setStateInTable(PlayerStateInTable.WAITING_TO_PLAY);
    seat.setStateInHand(null);
    this.playerCount++;
    addEvent(new Joined(player, seat.getSeatIndex()));
  }

  /**
   * Only marks the seat empty, and only between hands, so no chips that are still in play can be
   * lost.
   */
  public void removePlayer(final int seatNum) {
    if (this.gameState != GameState.WAITING_PLAYERS
        && this.gameState != GameState.ROUND_FINISHED) {
      throw new RuntimeException(
          "Player can be removed if gameState is WAITING_PLAYERS or ROUND_FINISHED.");
    }
    this.seats[seatNum].empty = true;
  }

  /**
   * Seats come back in seat index order, which is also the order in which cards are dealt.
   */
  public ArrayList<Seat> getFilledSeats() {
    ArrayList<Seat> filled = new ArrayList<>();
    for (var i = 0; i < this.seats.length; i++) {
      if (!this.seats[i].empty) {
        filled.add(this.seats[i]);
      }
    }
    return filled;
  }

  public Seat getSeat(final int seatIndex) {
    return this.seats[seatIndex];
  }

  public Seat getBbSeat() {
    return this.bbSeat;
  }

  public ArrayList<Seat> getFilledSeats(final PlayerStateInHand state) {
    ArrayList<Seat> filled = new ArrayList<>();
    for (var i = 0; i < this.seats.length; i++) {
      if (!this.seats[i].empty) {
        if (this.seats[i].stateInHand == state) {
          filled.add(this.seats[i]);
        }
      }
    }
    return filled;
  }

  public ArrayList<Seat> getFilledSeats(final PlayerStateInHand... states) {
    ArrayList<Seat> filled = new ArrayList<>();
    for (var i = 0; i < this.seats.length; i++) {
      if (!this.seats[i].empty) {
        for (PlayerStateInHand state : states) {
          if (this.seats[i].stateInHand == state) {
            filled.add(this.seats[i]);
            break;
          }
        }
      }
    }
    return filled;
  }

  public BigInteger getPot() {
    return this.pot;
  }

  /**
   * Gives the raise-to amount for a raise of potPercentage percent of the pot after calling. With
   * maxBet 20, this seat's bet 10, pot 30 and potPercentage 100: call 10, potAfterCall 40, result
   * 20 + 40 = 60. The two divisions by ten truncate, like one division by 100 for non-negative
   * values.
   */
  public BigInteger getPotRaiseTo(final int seatIndex, final BigInteger potPercentage) {
    var call = this.maxBet.subtract(this.seats[seatIndex].betAmount);
    var potAfterCall = call.add(this.pot);
    return this.maxBet.add(potAfterCall.multiply(potPercentage).divide(BigInteger.TEN).divide(
        BigInteger.TEN));
  }

  public GameState getGameState() {
    return this.gameState;
  }

  /**
   * Needs the first three board cards, so it is only valid from FLOP to RIVER.
   */
  public FlopStats getFlopStats() {
    if (this.gameState != GameState.FLOP
        && this.gameState != GameState.TURN
        && this.gameState != GameState.RIVER) {
      throw new IllegalStateException("Illegal state: " + this.gameState);
    }
    return new FlopStats(this.board[0], this.board[1], this.board[2]);
  }

  public TurnStats getTurnStats() {
    if (this.gameState != GameState.TURN
        && this.gameState != GameState.RIVER) {
      throw new IllegalStateException("Illegal state: " + this.gameState);
    }
    return new TurnStats(new FlopStats(this.board[0], this.board[1], this.board[2]),
        this.board[3]);
  }

  /**
   * New round/dealing can start if at least minPlayers seats are in PLAYING state.
   *
   * @return if a new round has started
   */
  public boolean startRound() {
    // The state goes back to WAITING_PLAYERS first, so a false return leaves the table waiting.
    // Seats have already been reset by then.
    this.gameState = GameState.WAITING_PLAYERS;
    int ingame = 0;
    for (Seat seat : getFilledSeats()) {
      if (seat.getStateInTable() == PlayerStateInTable.LEAVING) {
        removeFromTable(seat);
        continue;
      }
      seat.setBetAmount(BigInteger.ZERO);
      seat.setTotalBetAmount(BigInteger.ZERO);
      seat.setHand(null);
      seat.setPosition(NO_POSITION);
      if (seat.getStateInTable() == PlayerStateInTable.WAITING_TO_PLAY) {
        seat.setStateInTable(PlayerStateInTable.PLAYING);
      }
      // Sitting-out seats are marked FOLDED, so every getNextSeat and getPreviousSeat search with
      // ACTIVELY_PLAYING skips them for the whole hand.
      if (seat.getStateInTable() != PlayerStateInTable.PLAYING) {
        seat.setStateInHand(PlayerStateInHand.FOLDED);
        continue;
      }
      ingame++;
      seat.setStateInHand(PlayerStateInHand.ACTIVELY_PLAYING);
    }

    if (ingame < this.minPlayers) {
      return false;
    }

    // Starting from a null button, getNextSeat begins after seat 0 and checks seat 0 last.
    // Otherwise the button moves to the next active seat. For example, active seats 0, 2 and 4
    // with the button on 0 give button 2, sb 4 and bb 0.
    this.buttonSeat = getNextSeat(this.buttonSeat, PlayerStateInHand.ACTIVELY_PLAYING);
    this.handId++;
    addEvent(new GameStart(this.handId));
    // A PlayerStack event for every filled seat, flagged with whether it plays this round.
    for (Seat seat : getFilledSeats()) {
      addEvent(new PlayerStack(seat.getSeatIndex(), seat.getPlayer(), seat.getStack(),
          seat.getStateInTable() == PlayerStateInTable.PLAYING));
    }

    for (List<AbstractBet> h : this.betHistory) {
      h.clear();
    }
    this.sbSeat = getNextSeat(this.buttonSeat, PlayerStateInHand.ACTIVELY_PLAYING);
    this.bbSeat = getNextSeat(this.sbSeat, PlayerStateInHand.ACTIVELY_PLAYING);

    this.buttonSeat.setPosition(0);
    this.sbSeat.setPosition(1);
    this.bbSeat.setPosition(2);

    // Walks back from the button over active seats, giving positions -1, -2 and so on until it
    // reaches a seat that already has one. With active seats 0 to 4 and the button on 2 (sb 3, bb
    // 4), seat 1 gets -1, seat 0 gets -2, and seat 4 stops the walk.
    var t = this.buttonSeat;
    for (var i = 1; i < this.seats.length; i++) {
      t = getPreviousSeat(t, PlayerStateInHand.ACTIVELY_PLAYING);
      if (t.getPosition() != NO_POSITION) {
        break;
      }
      t.setPosition(-i);
    }
    addEvent(new Button(this.buttonSeat.getSeatIndex()));

    this.pot = BigInteger.ZERO;

    // The blinds are posted while the state is still WAITING_PLAYERS, which addBetHistory files
    // under preflop. addToPot caps a blind at the stack, so a short blind puts its seat all in.
    if (this.sbSeat.getStateInHand() == PlayerStateInHand.ACTIVELY_PLAYING) {
      var bet = addToPot(this.sbSeat, this.sb);
      addEvent(new SB(this.sbSeat.getSeatIndex(), bet));
    }

    // maxBet is the full big blind even if the big blind seat could only post part of it, so the
    // others must still call bb.
    this.minRaiseSize = this.bb;
    this.maxBet = this.bb;
    if (this.bbSeat.getStateInHand() == PlayerStateInHand.ACTIVELY_PLAYING) {
      var bet = addToPot(this.bbSeat, this.bb);
      addEvent(new BB(this.bbSeat.getSeatIndex(), bet));
    }

    // Preflop the action starts after the big blind, and the big blind acts last, so it can still
    // raise when everyone calls. A big blind that is all in cannot act, so the active seat before
    // the first to act closes the street.
    this.currentPlayer = getNextSeat(this.bbSeat, PlayerStateInHand.ACTIVELY_PLAYING);
    this.lastToActSeat = getPreviousSeat(this.currentPlayer, PlayerStateInHand.ACTIVELY_PLAYING);

    // The whole board is cleared, because updateAllin fills only null slots and the getters read
    // board positions directly.
    for (var i = 0; i < this.board.length; i++) {
      this.board[i] = null;
    }
    setNewDeck();

    // Deal 2 cards to each playing seat
    for (Seat seat : getFilledSeats()) {
      if (seat.getStateInTable() == PlayerStateInTable.PLAYING) {
        seat.setHand(new Hand(this.deck.next(), this.deck.next()));
        addEvent(
            new PlayerCards(seat.getHand().getC1(), seat.getHand().getC2(), seat.getSeatIndex()));
      }
    }

    // Start pre flop
    this.gameState = GameState.PREFLOP;
    sendNextTurnEvent(this.currentPlayer);
    return true;
  }

  /**
   * Used mainly for testing. After calling this, the next deck does not need to be random.
   *
   * @param deck - dealt cards
   */
  public void setDeckForNextRound(final List<Card> deck) {
    // Clears any pending seed, so only the fixed deck applies to the next startRound.
    this.fixedDeck = deck;
    this.nextSeed = null;
  }

  /**
   * Used mainly for testing. After calling this, the next deck does not need to be random.
   *
   * @param cards - dealt cards
   */
  public void setDeckForNextRound(final String... cards) {
    this.setDeckForNextRound(Card.list(cards));
  }

  /**
   * Used mainly for testing. After calling this, the next deck will be deterministic.
   * 
   * @param seed - seed for shuffling the next deck
   */
  public void setDeckForNextRound(final long seed) {
    // Clears any pending fixed deck, so only the seed applies to the next startRound.
    nextSeed = Long.valueOf(seed);
    this.fixedDeck = null;
  }

  /**
   * The deck of the running hand; every card comes from it, and a deck that runs out makes next()
   * fail.
   */
  Iterator<Card> deck;
  Long currentSeed;

  /**
   * Takes the fixed deck if one is set, otherwise shuffles with the pending seed or a fresh random
   * source. Either override is used once and then cleared. The seed reported by the random source
   * is kept in currentSeed.
   */
  private void setNewDeck() {
    if (this.fixedDeck != null) {
      this.deck = this.fixedDeck.iterator();
      this.fixedDeck = null;
    } else {
      final RandomPlus random;
      if (nextSeed != null) {
        random = new RandomPlus(nextSeed.longValue());
        nextSeed = null;
      } else {
        random = new RandomPlus();
      }
      this.currentSeed = random.getOurSeed();
      this.deck = Deck.getRandomDeck(random).iterator();
    }
  }

  /**
   * Go to the next street (if Preflop, move to Flop). Don't forget to reset betting variables.
   */
  private void nextBettingRound() {
    // Deals only the cards of the new street; RIVER goes straight to showdown, which ends the
    // hand, so the resets below are skipped.
    switch (this.gameState) {
      case PREFLOP:
        this.gameState = GameState.FLOP;
        for (var i = 0; i < 3; i++) {
          this.board[i] = this.deck.next();
        }
        addEvent(new Flop(this.board[0], this.board[1], this.board[2]));
        break;
      case FLOP:
        this.gameState = GameState.TURN;
        this.board[3] = this.deck.next();
        addEvent(new Turn(this.board[3]));
        break;
      case TURN:
        this.gameState = GameState.RIVER;
        this.board[4] = this.deck.next();
        addEvent(new River(this.board[4]));
        break;
      case RIVER:
        this.showdown();
        return;
      default:
        throw new RuntimeException("BUG");
    }

    // A new street starts with no bet to match, and the minimum raise goes back to the big blind.
    this.minRaiseSize = this.bb;
    this.maxBet = BigInteger.ZERO;

    // A leaving seat with chips in the pot stays until startRound, so the showdown still counts
    // them.
    for (Seat seat : getFilledSeats()) {
      if (seat.getStateInTable() == PlayerStateInTable.LEAVING
          && seat.getTotalBetAmount().signum() == 0) {
        removeFromTable(seat);
        continue;
      }
      // Only the per-street betAmount is cleared; totalBetAmount stays for the side pot split at
      // showdown.
      seat.setBetAmount(BigInteger.ZERO);
    }
    // After the flop the first active seat left of the button acts, and the active seat just
    // before it, usually the button, closes the street.
    this.currentPlayer = getNextSeat(this.buttonSeat, PlayerStateInHand.ACTIVELY_PLAYING);
    this.lastToActSeat = getPreviousSeat(this.currentPlayer, PlayerStateInHand.ACTIVELY_PLAYING);
    sendNextTurnEvent(this.currentPlayer);
  }

  /**
   * The listener sees each event before it is filed in the bet history. A missing listener only
   * stops the notification, not the history.
   */
  private void addEvent(final GameEvent event) {
    if (this.listener != null) {
      this.listener.handle(event);
    }

    if (event instanceof AbstractBet) {
      addBetHistory((AbstractBet) event);
    }
  }



  /**
   * Files the bet under the street of the current state. Any state other than WAITING_PLAYERS or
   * the four betting streets throws.
   */
  private void addBetHistory(final AbstractBet abet) {
    final int bettingStreet;
    switch (this.gameState) {
      case PREFLOP:
      case WAITING_PLAYERS:
        bettingStreet = 0;
        break;
      case FLOP:
        bettingStreet = 1;
        break;
      case TURN:
        bettingStreet = 2;
        break;
      case RIVER:
        bettingStreet = 3;
        break;
      default:
        throw new RuntimeException("Can't add bet in non-game state.");
    }
    this.betHistory.get(bettingStreet).add(abet);
  }

  public List<List<AbstractBet>> getBetHistory() {
    return this.betHistory;
  }

  /**
   * Adds the bet amount to the pot. Reduce the stack size.
   *
   * @param seat -
   * @param amount -
   * @return the amount actually put in, at most the seat's stack
   */
  private BigInteger addToPot(final Seat seat, final BigInteger amount) {
    // Caps the amount at the stack, so a seat can never go negative. For example, stack 30 and
    // amount 50 put in 30, leave the stack at 0, mark the seat ALLIN and return 30.
    var betSize = amount.min(seat.getStack());
    this.pot = this.pot.add(betSize);
    seat.setStack(seat.getStack().subtract(betSize));
    seat.setBetAmount(seat.getBetAmount().add(betSize));
    seat.setTotalBetAmount(seat.getTotalBetAmount().add(betSize));
    if (seat.getStack().compareTo(BigInteger.ZERO) == 0) {
      seat.setStateInHand(PlayerStateInHand.ALLIN);
    }
    return betSize;
  }

  /**
   * Steps forward around the table at most seats.length times. The start seat itself is checked
   * last, so it is returned when it is the only match, and null means no filled seat is in the
   * state. With a null start the search starts after seat 0.
   */
  Seat getNextSeat(final Seat startExclusive, final PlayerStateInHand state) {
    Seat seat;
    if (startExclusive != null) {
      var seatIndex = startExclusive.getSeatIndex();
      for (var i = 0; i < this.seats.length; i++) {
        seatIndex = (seatIndex + 1) % this.seats.length;
        seat = this.seats[seatIndex];
        if (seat == null) {
          continue;
        }
        if (!seat.empty && seat.getStateInHand() == state) {
          return seat;
        }
      }
      seat = null;
    } else {
      seat = (this.seats[0] == null) ? null : getNextSeat(this.seats[0], state);
    }
    return seat;
  }

  /**
   * Mirror of getNextSeat going backwards; the start must not be null, since its index is read
   * straight away.
   */
  public Seat getPreviousSeat(final Seat startExclusive, final PlayerStateInHand state) {
    var seatIndex = startExclusive.getSeatIndex();
    Seat seat;
    for (var i = 0; i < this.seats.length; i++) {
      seatIndex = (this.seats.length + seatIndex - 1) % this.seats.length;
      seat = this.seats[seatIndex];
      if (seat == null) {
        continue;
      }
      if (!seat.empty && seat.getStateInHand() == state) {
        return seat;
      }
    }
    return null;
  }

  /**
   * Fewest seats in PLAYING state that startRound needs to deal a hand; setDefaults sets it to 2.
   */
  int minPlayers;

  /**
   * Signals that it is the given seat's turn to act.
   *
   * @param seat -
   */
  private void sendNextTurnEvent(final Seat seat) {
    // The smallest raise-to is maxBet plus minRaiseSize, capped by what the seat can reach. With
    // maxBet 20, minRaiseSize 10, seat bet 10 and stack 15, minBet 30 drops to seatMaxBet 25, and
    // the call is min(10, 15) = 10.
    var minBet = this.maxBet.add(this.minRaiseSize);
    var seatMaxBet = seat.getStack().add(seat.getBetAmount());
    if (minBet.compareTo(seatMaxBet) > 0) {
      minBet = seatMaxBet;
    }
    var call = this.maxBet.subtract(seat.getBetAmount()).min(seat.getStack());
    addEvent(new PlayerTurn(seat.getSeatIndex(), minBet, seatMaxBet, call, 0L, ""));
  }

  /**
   * Only clears the seat's occupied flag; stack and player stay on the seat object.
   */
  private void removeFromTable(final Seat seat) {
    this.seats[seat.seatIndex].empty = true;
  }

  /**
   * After a player has bet or folded or gone all in. Ends the round if only one player is left,
   * runs out the board if no more betting is possible, moves to the next street if
   * {@link #currentPlayer} was the last to act, and otherwise passes the turn on.
   */
  private void updateGameState() {
    var numIngame = getNumPlayers(PlayerStateInHand.ACTIVELY_PLAYING);
    var numAllin = getNumPlayers(PlayerStateInHand.ALLIN);

    // At least one seat must remain active or all in once someone has acted; zero would mean
    // everyone folded.
    if (numIngame + numAllin <= 0) {
      throw new RuntimeException("BUG");
    }

    // A lone remaining seat takes the whole pot without showdown. getNextSeat from the current
    // seat finds it even when it is the current seat, because the start is checked last.
    if (numIngame + numAllin == 1) {
      final Seat winner;
      if (numIngame > 0) {
        winner = getNextSeat(this.currentPlayer, PlayerStateInHand.ACTIVELY_PLAYING);
      } else {
        winner = getNextSeat(this.currentPlayer, PlayerStateInHand.ALLIN);
      }
      winner.setStack(winner.getStack().add(this.pot));
      addEvent(new Win(winner.getSeatIndex(), this.pot, true, true));
      endRound();
      return;
    }

    // With at most one active seat and somebody all in, the board may be run out. If the active
    // seat still owes a call, updateAllin refuses and play goes on normally.
    if (numIngame <= 1 && numAllin > 0 && updateAllin()) {
      return;
    }

    // After the closing seat acts the street ends; otherwise the turn passes to the next active
    // seat, skipping folded and all-in seats.
    if (this.currentPlayer == this.lastToActSeat) {
      nextBettingRound();
    } else {
      this.currentPlayer = getNextSeat(this.currentPlayer, PlayerStateInHand.ACTIVELY_PLAYING);
      sendNextTurnEvent(
          this.currentPlayer);
    }
  }

  /**
   * The Fold event is sent while the seat is still active; the fold then lets updateGameState see
   * one fewer player.
   */
  public void fold() {
    if (this.currentPlayer == null) {
      throw new RuntimeException("Cannot fold, no player to act.");
    }

    final Seat seat = this.currentPlayer;

    addEvent(new Fold(seat.seatIndex));
    seat.setStateInHand(PlayerStateInHand.FOLDED);

    updateGameState();
  }

  /**
   * When nothing is owed the amount is zero, so a check is a call of 0. A short stack calls all in
   * through the cap in addToPot.
   */
  public void call() {
    if (this.currentPlayer == null) {
      throw new RuntimeException("Cannot fold, no player to act.");
    }
    final Seat seat = this.currentPlayer;

    var bet = addToPot(seat, this.maxBet.subtract(seat.getBetAmount()));
    addEvent(new Call(seat.getSeatIndex(), bet));
    updateGameState();
  }


  /**
   * Any amount below the minimum raise is lifted to maxBet plus minRaiseSize before the stack cap.
   * With bb 10, maxBet 10 and minRaiseSize 10, bet(15) becomes a raise to 20.
   */
  public void bet(final BigInteger amountTo) {
    if (this.currentPlayer == null) {
      throw new RuntimeException("Cannot fold, no player to act.");
    }
    // amount is the "raise to" amount
    final Seat seat = this.currentPlayer;

    var betTo = amountTo.max(this.maxBet.add(this.minRaiseSize));

    var bet = addToPot(seat, betTo.subtract(seat.getBetAmount()));

    // lastRaise is the size of the raise
    var lastRaise = seat.getBetAmount().subtract(this.maxBet);
    if (lastRaise.compareTo(this.minRaiseSize) > 0) {
      this.minRaiseSize = lastRaise;
    } else if (lastRaise.compareTo(BigInteger.ZERO) <= 0) {
      addEvent(new Call(seat.getSeatIndex(), bet));
      updateGameState();
      return;
    }
    this.maxBet = this.maxBet.max(seat.getBetAmount());
    // After a raise the action goes around once more and closes with the active seat just before
    // the raiser.
    this.lastToActSeat = getPreviousSeat(seat, PlayerStateInHand.ACTIVELY_PLAYING);
    addEvent(new Bet(seat.seatIndex, bet, seat.getBetAmount()));
    updateGameState();
  }

  /**
   * Takes effect at the next startRound, which marks the seat FOLDED; a hand already in play is
   * not touched.
   */
  public void sitout(final int seatIndex) {
    var seat = this.seats[seatIndex];
    seat.setStateInTable(PlayerStateInTable.SITTINGOUT);
    addEvent(new Sitout(seatIndex, false));
  }

  /**
   * Only a sitting-out seat can sit back in; it becomes PLAYING at the next startRound.
   */
  public void sitin(final int seatIndex) {
    var seat = this.seats[seatIndex];
    if (seat.getStateInTable() == PlayerStateInTable.SITTINGOUT) {
      seat.setStateInTable(PlayerStateInTable.WAITING_TO_PLAY);
      addEvent(new Sitin(seatIndex));
    }
  }

  /**
   * The seat finishes the current hand and is emptied at the next startRound, or at the next street
   * change if it has no chips in the pot.
   */
  public void leave(final int seatIndex) {
    // Only the table state changes, so the seat keeps acting in the current hand until it is
    // emptied.
    var seat = this.seats[seatIndex];
    seat.setStateInTable(PlayerStateInTable.LEAVING);
    addEvent(new Left(seatIndex));
  }

  /**
   * Shows the hands of the remaining players and distributes the pot, splitting it into side pots
   * when someone is all in.
   */
  private void showdown() {
    // Seats not in the hand keep strength 0, which getBest ignores, so they can never win.
    var handStrengths = new int[this.seats.length];
    for (Seat seat : getFilledSeats(PlayerStateInHand.ACTIVELY_PLAYING, PlayerStateInHand.ALLIN)) {
      handStrengths[seat.getSeatIndex()] = getHandStrength(this.board, seat.getHand());
      addEvent(new Showdown(seat.getSeatIndex(), seat.getHand()));
    }
    var best = getBest(handStrengths);

    // With nobody all in, every remaining seat has put in the same amount, so one pot is split
    // among the best hands.
    if (getNumPlayers(PlayerStateInHand.ALLIN) <= 0) {
      if (best.size() != 1) {
        var pots = distributePot(best.size(), this.pot);
        for (var i = 0; i < best.size(); i++) {
          var seat = this.seats[best.get(i).intValue()];
          seat.setStack(seat.getStack().add(pots[i]));
          addEvent(
              new Win(best.get(i).intValue(), pots[i], true, true));
        }
      } else {
        var seatWithBestHand = this.seats[best.get(0).intValue()];
        addEvent(new Win(seatWithBestHand.getSeatIndex(), this.pot, true, true));
        seatWithBestHand.setStack(seatWithBestHand.getStack().add(this.pot));
      }
      endRound();
      return;
    }

    // Each distinct total put in by a remaining seat marks one pot level, taken in rising order.
    var bets = new TreeSet<BigInteger>();
    for (Seat seat : getFilledSeats(PlayerStateInHand.ACTIVELY_PLAYING, PlayerStateInHand.ALLIN)) {
      bets.add(seat.getTotalBetAmount());
    }
    var previousBet = BigInteger.ZERO;

    var leftAmounts = new BigInteger[this.seats.length];
    for (var i = 0; i < leftAmounts.length; i++) {
      leftAmounts[i] = BigInteger.ZERO;
    }
    // Folded seats also contribute their chips to each level, but they cannot win because their
    // strength stays 0.
    for (Seat seat : getFilledSeats()) {
      leftAmounts[seat.getSeatIndex()] = seat.getTotalBetAmount();
    }

    var mainPotWinners = getBest(handStrengths);
    var mainPot = true;
    // Each level takes up to currentShare from every seat with chips left and drops the seats that
    // have none. With A all in for 50 and B and C at 100: the first pot is 150 among A, B and C,
    // and the second is 100 among B and C.
    for (BigInteger bet : bets) {
      var sidePot = BigInteger.ZERO;
      var numPlayersLeft = 0;
      var currentShare = bet.subtract(previousBet);
      for (var i = 0; i < leftAmounts.length; i++) {
        if (leftAmounts[i].compareTo(BigInteger.ZERO) <= 0) {
          handStrengths[i] = 0;
        } else {
          numPlayersLeft++;
          sidePot = sidePot.add(currentShare.min(leftAmounts[i]));
          leftAmounts[i] = leftAmounts[i].subtract(currentShare).max(BigInteger.ZERO);
        }
      }
      best = getBest(handStrengths);
      var pots = distributePot(best.size(), sidePot);
      previousBet = bet;

      for (var i = 0; i < pots.length; i++) {
        var seat = this.seats[best.get(i).intValue()];
        // A level that only one seat reached is that seat's own excess, so it is sent as Returned
        // rather than Win. For example, B at 200 against A all in for 50 gets 150 back.
        if (numPlayersLeft == 1) {
          addEvent(new Returned(seat.getSeatIndex(), pots[i]));

        } else {
          // Tells whether the seat holds one of the best hands overall, and whether this is the
          // first (main) pot.
          addEvent(new Win(seat.getSeatIndex(), pots[i],
              mainPotWinners.contains(Integer.valueOf(seat.getSeatIndex())), mainPot));
        }
        seat.setStack(seat.getStack().add(pots[i]));
      }
      mainPot = false;
    }
    endRound();
  }

  private void endRound() {
    // Clearing currentPlayer makes fold, call and bet throw until the next startRound.
    this.gameState = GameState.ROUND_FINISHED;
    this.currentPlayer = null;
    addEvent(new GameEnd(handId));
  }

  /**
   * Distribute the pot to to the winners.
   *
   * @param n - number of winners.
   */
  private BigInteger[] distributePot(final int n, final BigInteger pot) {
    // Gives each winner the integer share, then hands the remainder out one chip at a time to the
    // first winners in seat order. For example, 100 among 3 gives 34, 33, 33.
    var pots = new BigInteger[n];

    var potsLength = BigInteger.valueOf(pots.length);
    var leftOver = pot;
    for (var i = 0; i < pots.length; i++) {
      pots[i] = pot.divide(potsLength);
      leftOver = leftOver.subtract(pots[i]);
    }
    for (var i = 0; i < pots.length && leftOver.compareTo(BigInteger.ZERO) != 0; i++) {
      leftOver = leftOver.subtract(BigInteger.ONE);
      pots[i] = pots[i].add(BigInteger.ONE);
    }
    return pots;
  }

  /**
   * Returns the indices tied for the highest positive strength in ascending order; a higher value
   * counts as better, and all zeros give an empty list.
   */
  public static ArrayList<Integer> getBest(final int[] handStrengths) {
    ArrayList<Integer> best = new ArrayList<>(handStrengths.length);
    for (var i = 0; i < handStrengths.length; i++) {
      if (handStrengths[i] > 0) {
        if (best.isEmpty()) {
          best.add(Integer.valueOf(i));
        } else {
          if (handStrengths[best.get(0).intValue()] < handStrengths[i]) {
            best.clear();
            best.add(Integer.valueOf(i));
          } else if (handStrengths[best.get(0).intValue()] == handStrengths[i]) {
            best.add(Integer.valueOf(i));
          }
        }
      }
    }
    return best;
  }

  public static int getHandStrength(final Card[] board, final Hand hand) {
    FastHand cards = new FastHand(board);
    cards.addHand(hand);
    return FastEvaluator.evaluate2Hand(cards).evalInt;
  }

  /**
   * If at most one player is not all in and nobody still has to call, deals the rest of the board
   * and goes to showdown.
   *
   * @return if the board was run out and the pot distributed
   */
  private boolean updateAllin() {
    // Runs the board out only if at most one seat can still act and that seat has matched maxBet.
    if (getNumPlayers(PlayerStateInHand.ACTIVELY_PLAYING) <= 1) {
      for (Seat seat : getFilledSeats(PlayerStateInHand.ACTIVELY_PLAYING)) {
        if (seat.getBetAmount().compareTo(this.maxBet) < 0) {
          return false;
        }
      }
    } else {
      return false;
    }

    // Cards are drawn into the empty slots in board order, just as the streets would have dealt
    // them.
    for (var i = 0; i < this.board.length; i++) {
      if (this.board[i] == null) {
        this.board[i] = this.deck.next();
      }
    }


    // The cases fall through on purpose, so each street not yet shown gets its event in order:
    // from PREFLOP the flop, turn and river, and from TURN only the river.
    switch (this.gameState) {
      case PREFLOP:
        addEvent(new Flop(this.board[0], this.board[1], this.board[2]));
      case FLOP:
        addEvent(new Turn(this.board[3]));
      case TURN:
        addEvent(new River(this.board[4]));
      case RIVER:
        break;
      default:
        throw new RuntimeException("BUG: updateAllin() shouldn't be called in non-game states.");
    }
    showdown();
    return true;
  }

  private int getNumPlayers(final PlayerStateInHand state) {
    var count = 0;
    for (var seat : getFilledSeats(state)) {
      count++;
    }
    return count;
  }

  /**
   * Demo with seats 0 and 1 holding 1000 chips each; every action is applied to whichever seat the
   * game holds as current.
   */
  public static void main(final String[] args) {
    TexasHoldem game = new TexasHoldem(5);

    game.setPlayer(0, "kala", BigInteger.valueOf(1000));
    game.setPlayer(1, "maja", BigInteger.valueOf(1000));

    System.out.println("Number of players: " + game.getFilledSeats().size());
    System.out.println("GameState: " + game.gameState);
    game.startRound();
    System.out.println("GameState: " + game.gameState);

    game.bet(BigInteger.valueOf(100));
    game.bet(BigInteger.valueOf(200));
    game.call();
    System.out.println("GameState: " + game.gameState);

    game.bet(BigInteger.valueOf(100));
    game.fold();
    System.out.println("GameState: " + game.gameState);

    ArrayList<Seat> players = game.getFilledSeats();
    for (Seat p : players) {
      System.out.println(String.format("Stack of '%s': %d", p.player, p.stack));
    }
    game.startRound();
    System.out.println("GameState: " + game.gameState);

    game.bet(BigInteger.valueOf(100));
    game.bet(BigInteger.valueOf(200));
    game.fold();
  }

  public BigInteger getMaxBet() {
    return this.maxBet;
  }

  public BigInteger getBb() {
    return this.bb;
  }

  public BigInteger getSb() {
    return this.sb;
  }

  /**
   * The small blind is half the big blind, truncated, so bb 15 gives sb 7.
   */
  public void setStakes(final BigInteger bigBlind) {
    this.bb = bigBlind;
    this.sb = this.bb.divide(TWO);
  }

}
